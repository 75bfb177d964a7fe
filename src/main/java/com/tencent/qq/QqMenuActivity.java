/*
 * Replaces the standard options menu with a MenuDialog when a subclass asks for it.
 * setMenuPending(true) arms it. onCreateOptionsMenu then creates the dialog, and
 * onPrepareOptionsMenu inflates the menu resource once. onMenuOpened wraps every item that has a
 * title, shows the dialog and binds its adapter. When the menu is disabled or no dialog exists,
 * opening the menu is left to the standard path.
 */
package com.tencent.qq;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Vector;

public class QqMenuActivity extends  SkinActivity {
	Context context;
    /**
     * Rebuilt from scratch on every menu open and holds MenuItemWrapper objects, one per titled
     * menu item.
     */
    Vector menuItems = new Vector();
    private QqMenuActivity$MenuDialog menuDialog=null;
    /**
     * While true, onMenuOpened returns at once without touching the dialog.
     */
    private boolean menuDisabled=false;
    
    /**
     * Must be true before the first menu creation: it both triggers creating the dialog and gates
     * the single inflation of the menu resource.
     */
    private boolean menuPending=false;
   
    private void inflateMenu(Menu menu)
    {
      MenuInflater menuInflater = getMenuInflater();
      menuInflater.inflate(R.menu.qq_menu, menu);
    }
    
    /**
     * The dialog gets this activity as both owner and context, and a key listener built around the
     * activity.
     */
    private void registerActivity() {
        menuDialog = new QqMenuActivity$MenuDialog(this,this);
        menuDialog.setOnKeyListener(new MenuKeyListener(this));
    }

    private void currentConfiguration() {
        if (menuDialog != null) {
        	menuDialog.show();
        }
    }

    public void setMenuDisabled(boolean value) {
    	this.menuDisabled = value;
    }
    
    public void setMenuPending(boolean value) {
    	this.menuPending = value;
    }
    
    public boolean getMenuDisabled() {
    	return this.menuDisabled;
    }

    /**
     * A dialog that is already visible is dismissed and shown again so it is laid out for the new
     * configuration; a hidden dialog is left alone.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
        if ((menuDialog != null) && (menuDialog.isShowing())) {
        	menuDialog.dismiss();
        	menuDialog.show();
        }
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getSkinContext();
		
	}


	/**
	 * Runs before onPrepareOptionsMenu, so menuPending is still true here and the dialog is
	 * created at most once while it stays non-null.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
      if( menuDialog == null && menuPending ) {
        registerActivity();
      }
      return true;
    }

    @Override
	public boolean onMenuOpened(int featureId, android.view.Menu menu) {
      // Returning true lets the standard menu open when the custom dialog is turned off or was
      // never created.
      if ( (menuDisabled) || (menuDialog == null) ) {
        return true;
      }

      menuItems.clear();

      for (int i=0;i < menu.size(); i++) {
    	MenuItem item = menu.getItem(i);
    	if( item.getTitle() != null ) {
    		menuItems.add(new MenuItemWrapper(this, menu.getItem(i)));
    	}
      }

      // With no titled items the dialog is dropped, so later opens take the standard path until
      // the activity creates a new one.
      if (menuItems.size() == 0) {
        menuDialog = null;
        return true;
      }

      // show() must come before bindAdapter, because the grid it binds to is only created in the
      // dialog's onCreate on first show.
      currentConfiguration();

      menuDialog.bindAdapter();
      // Returning false stops the standard menu from opening, since the dialog now shows the
      // items.
      return false;
    }

    public boolean onPrepareOptionsMenu(Menu menu)
    {
      // Inflates the menu resource only once, clearing the flag after that; later calls just defer
      // to the superclass.
      if(menuPending) {
        inflateMenu(menu);
        menuPending = false;
      }
      return super.onPrepareOptionsMenu(menu);
    }
}
