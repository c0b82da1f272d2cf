/*
 * Sends the text typed into the feedback box to the repository's push server on a background task.
 * It thanks the user with a top-centred toast only when the server reply is "Success".
 */
package fenvetor.distractedapp.com;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.JsonHelper;
import fenvetor.distractedapp.com.repository.Utils;

public class UserFeedbackView extends BaseActivity 
{	
	private AppRepo teams;
	@Override
	protected int getLayoutResourceId() {return R.layout.userfeedback;}

	@Override
	protected View getRootLayoutView() {return findViewById(R.id.rootfeedbackview);}
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);  
		teams = application.getAppRepo();
		final Button btnSend = (Button)findViewById(R.id.btnSend);  
		
		btnSend.setOnClickListener(new View.OnClickListener() 
		{ 
            @Override 
            public void onClick(View v)
            {  
          	  // Each tap starts a new task with the box's current text.
          	  new loadingTask().execute(((EditText)findViewById(R.id.txtFeedback)).getText().toString());
            } 
        });
	}
	private void showToast(String message)
	{
	    Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG); 
	    toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
	    toast.show();
	}
		
	class loadingTask extends AsyncTask<String, Void, String> 
    { 

    	@Override
    	protected String doInBackground(String... urls)
    	{
    		String _pushServer = teams.getPushServer();
    		// The text was read from the view on the UI thread when send was tapped.
    		String user_text = urls[0];
    		
    		// Empty or null text never reaches the server and yields "false", so no toast appears.
    		String result = "false"; 
    		if(!Utils.IsNullOrEmpty(user_text))
    		{
    		 result = JsonHelper.ReportToServer(_pushServer, user_text, 17);
    		}
    		return result;
    	} 
    	@Override
    	protected void onPostExecute(String result)
    	{ 
    		// Any reply other than "Success" is silent.
    		if(result.equals("Success"))
    			showToast("Thanks for the feedback");
    	}
    }
}
