/*
 * Hands off launching once the inherited primary init callback fires: it restarts the task with
 * HotspotActivity as root, then opens SplashActivity with a flag marking the hotspot path, passing
 * the first-run flag to both.
 */
package com.obvevan.ui;

import android.content.Intent;
import android.os.Bundle;

public class AppHotspotLaunchActivity extends EulaActivity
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
    	

        Intent intent = new Intent(getApplicationContext(), HotspotActivity.class);
        // Clears any existing task so HotspotActivity becomes its root.
        Intent newTask = Intent.makeRestartActivityTask(intent.getComponent());
        if (startFtu)
            newTask.putExtra("startftu", true);
        startActivity(newTask);

        intent = new Intent(getApplicationContext(), SplashActivity.class);
        if (startFtu)
            intent.putExtra("startftu", true);
        intent.putExtra("starthotspot", true);
        startActivity(intent);
    
    }
}
