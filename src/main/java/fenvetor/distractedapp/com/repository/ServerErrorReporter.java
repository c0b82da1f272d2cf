package fenvetor.distractedapp.com.repository;

import android.os.AsyncTask;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.util.JSONReportBuilder;

import fenvetor.distractedapp.com.GlobalApp;

/**
 * ACRA sender that hands the crash report JSON to a background task, which posts it to the push
 * server.
 */
public class ServerErrorReporter implements ReportSender {
	private GlobalApp _application;
	
	public ServerErrorReporter(GlobalApp application) {
		_application = application;
	}
	
	@Override
    public void send(CrashReportData report) throws ReportSenderException {
		try {
			Utils.Trace(report.toJSON().toString());
			// The post runs off the calling thread in an AsyncTask.
			new loadingTask().execute(report.toJSON().toString());
		} catch (JSONReportBuilder.JSONReportException e) {
			e.printStackTrace();
		}
	}
	
	class loadingTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			if (_application.getAppRepo() != null)
			{
				String pushServerUrl = _application.getAppRepo().getPushServer();			
				String userText = urls[0];
				if (!Utils.IsNullOrEmpty(userText)) {
					return JsonHelper.ReportToServer(pushServerUrl, userText, 18);
				}
				
			}
			
			// Returned when there is no AppRepo or the report is empty. The result is not used.
			return "false";		

		}

		@Override
		protected void onPostExecute(String result) {
			
		}
	}
}
