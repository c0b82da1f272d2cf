package fenvetor.distractedapp.com.repository;

import android.os.AsyncTask;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.util.JSONReportBuilder;

import fenvetor.distractedapp.com.GlobalApp;

/**
 * ACRA sender that posts the crash report JSON to the push server through its task's
 * doInBackground.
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
			// ACRA calls this off the main thread and deletes the report once it returns, so the post
			// runs here, and one the push server did not take throws to keep the report.
			if (!"Success".equals(new loadingTask().doInBackground(report.toJSON().toString())))
				throw new ReportSenderException("The push server did not take the report");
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
			
			// Returned when there is no AppRepo or the report is empty, so send keeps the report.
			return "false";		

		}

		@Override
		protected void onPostExecute(String result) {
			
		}
	}
}
