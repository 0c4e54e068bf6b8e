/*
 * Splash screen that supplies the image asset names for the loading screen. It then records a
 * start time, opens the shidianban activity and closes itself.
 */
package com.calvemex.shidianban;

import android.content.Intent;

import com.calvemex.gameshell.Update;

import java.io.IOException;
import java.io.InputStream;

public class Launcher extends  Update {
	
	public static long m_StartTime = 0;  
	
	@Override
	protected String getGameAdvPicName(){
		InputStream is = null;
		
		try{
			is = getAssets().open("girl.png");
			is.close();
		} catch (IOException e) {
    		e.printStackTrace();	
    	}
	
		// is stays null only when opening girl.png threw, so the PNG is used when that asset
		// exists and the JPEG otherwise.
		if (null != is )
		{
			return "girl.png";
		}
		else 
			return "girl.jpg";
	}
	
    protected String getBackgroundPicName(){
		return "share_BG.jpg";
	}
    protected String getRotatePicName(){
    	return "SDB_loading_animation.png";
	}
	
	@Override
	protected void startGame() {
		Intent gameIntent = new Intent(Launcher.this,shidianban.class);
		m_StartTime =System.currentTimeMillis(); 
		startActivity(gameIntent);
		this.finish();
	}
	
	

}
