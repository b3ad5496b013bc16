/*
 * When the inherited primary init callback fires, restarts the task with MainActivity as root,
 * carrying over the launch intent's data URI, then opens SplashActivity flagged for the Wi-Fi
 * path; the first-run flag goes to both.
 */
package com.obvevan.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class AppLaunchActivity extends EulaActivity
{
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onSecondaryInit(boolean startFtu) 
    {
        
    }

    @Override
    protected void onPrimaryInit(boolean startFtu) {
    	

    	Uri intentData = getIntent().getData();

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        Intent newTask = Intent.makeRestartActivityTask(intent.getComponent());

        if (startFtu)
            newTask.putExtra("startftu", true);
        
        // The URI is copied only when present, so a plain launch adds no data.
        if (getIntent().getData() != null)
        	newTask.setData(intentData);

        startActivity(newTask);

        intent = new Intent(getApplicationContext(), SplashActivity.class);
        if (startFtu)
            intent.putExtra("startftu", true);
        // Where the hotspot launcher sets starthotspot instead.
        intent.putExtra("startwifi", true);
        startActivity(intent);
    
    }
}
