/*
 * Settings screen built from the preferences XML. Clicks on action preferences open numbered
 * managed dialogs whose buttons are served by the small listener classes. Changed preference
 * values reload the settings and nudge the bound service, and the volume keys are handled here.
 * The service is bound in onResume and unbound in onPause; its reference is filled in
 * asynchronously by onServiceConnected, so every use checks it for null. Dialog ids are: 0 server
 * list, 1 new server, 2 auto-mute, 3 clear cache, 4 download storage, 5 prefetch prompt.
 */
package de.lanvovik.android.squeezecommander.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import de.lanvovik.android.commons.widgets.NumberPicker;
import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.menu.SyncGroup;
import de.lanvovik.android.squeezecommander.service.ServiceBinder;
import de.lanvovik.android.squeezecommander.service.SqueezeService;
import de.lanvovik.android.squeezecommander.util.OverlayPopup;
import de.lanvovik.android.squeezecommander.util.Strings;

public class SqueezePreferences extends PreferenceActivity
        implements ServiceConnection, SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    
    /**
     * Shared settings object taken from SqueezeCommander in onCreate; the listener classes reach
     * it through this package-visible field.
     */
    AppSettings settings;

    /**
     * Created once in onCreate and shared by the server-list dialog and by the add, clear and
     * remove listeners, which call notifyDataSetChanged on it.
     */
    AdditionalServersAdapter serverAdapter;
    /**
     * Set when dialog 0 is built and reset to null by the OK and Apply handlers.
     * RemoveServerListener refreshes the adapter only while this is non-null.
     */
    ListView serverListView;

    /**
     * Bound service: null until onServiceConnected runs, and null again after a disconnection.
     */
    private SqueezeService service;

    
    /* (non-Javadoc)
     * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = SqueezeCommander.getSettings();
        
        serverListView = null;
        serverAdapter = null;
        service = null;
        
        addPreferencesFromResource(R.xml.preferences);
        // Registered here and unregistered in onDestroy, so value changes are reported for the
        // activity's whole lifetime, including while it is paused.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        
        getPreferenceScreen().findPreference("clearCache").setOnPreferenceClickListener(this);
        // findPreference returns null for a key missing from the XML, and this call would then
        // throw NullPointerException. The dotted key must also stay identical to the one tested in
        // onPreferenceClick.
        getPreferenceScreen().findPreference("additionalServers.").setOnPreferenceClickListener(this);
        getPreferenceScreen().findPreference("autoMutePercent").setOnPreferenceClickListener(this);
        getPreferenceScreen().findPreference("forgetCredentials").setOnPreferenceClickListener(this);
        getPreferenceScreen().findPreference("downloadStorage").setOnPreferenceClickListener(this);
        getPreferenceScreen().findPreference("forgetMenuOrder").setOnPreferenceClickListener(this);
        
        // The adapter must exist before any dialog is created, because dialog 0 attaches it to its
        // list view.
        serverAdapter = new AdditionalServersAdapter(this, this);
        
        // Sets the initial enabled state of the dependent Wi-Fi preference;
        // onSharedPreferenceChanged repeats this when the switch changes.
        updateWifiPreference();
    }
    
    /**
     * Enables the disable-Wi-Fi-on-exit preference only while enable-Wi-Fi-on-startup is on. The
     * stored value is read with false as the default, so an unset option leaves the preference
     * disabled.
     */
    private void updateWifiPreference() {
        boolean enableWifi = getPreferenceScreen().getSharedPreferences().getBoolean("enableWifiOnStartup", false);
        Preference disableWifi = getPreferenceScreen().findPreference("disableWifiOnExit");
        if (enableWifi) {
            disableWifi.setEnabled(true);
        } else {
            disableWifi.setEnabled(false);
        }
    }
    
    /* (non-Javadoc)
     * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Starts as handled, and only an unknown key turns it false, so a null key is also
        // reported as handled even though nothing happens.
        boolean rc = true;
        
        String key = preference.getKey();

        if (key == null) {
        } else if (key.equals("clearCache")) {
            // Dialog 3 asks for confirmation; the caches are cleared by ClearCacheListener only on
            // OK.
            showDialog(3);
        } else if (key.equals("additionalServers.")) {
            showDialog(0);
        } else if (key.equals("autoMutePercent")) {
            showDialog(2);
        } else if (key.equals("forgetCredentials")) {
            // Credentials and menu order are reset immediately without a dialog, and a toast
            // confirms each reset.
            settings.clearCredentials(this);
            
            Toast.makeText(this, Strings.getString(R.string.CREDENTIALS_CLEARED), Toast.LENGTH_SHORT).show();
        } else if (key.equals("forgetMenuOrder")) {
            settings.clearMenuWeights(this);
            
            Toast.makeText(this, Strings.getString(R.string.HOMEMENU_ORDER_RESET), Toast.LENGTH_SHORT).show();
        } else if (key.equals("downloadStorage")) {
        	showDialog(4);
        } else {
        	rc = false;
        }
        
        return rc;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Android calls this only the first time a given id is shown and reuses the dialog
    	// afterwards, so each builder below runs once per id rather than on every showDialog.
    	Dialog dialog = null;
    	
        if (id == 0) {
            LayoutInflater factory = LayoutInflater.from(this);
            View v = factory.inflate(R.layout.alert_dialog_additional_servers, null);
            
            // Kept in the field so RemoveServerListener can tell whether the list is still shown.
            serverListView = (ListView)v.findViewById(R.id.additional_server_listview);
            
            View footer = factory.inflate(R.layout.alert_dialog_additional_servers_footer, null);
            // The footer is added before setAdapter, which older Android versions require for
            // addFooterView to take effect.
            serverListView.addFooterView(footer);
            
            serverListView.setAdapter(serverAdapter);
            
            Button buttonAdd = (Button)footer.findViewById(R.id.add_new);
            Button buttonClr = (Button)footer.findViewById(R.id.clear_list);
            
            buttonAdd.setOnClickListener(new AddNewServerListener(this));
            buttonClr.setOnClickListener(new ClearServersListener(this));
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.ADDITIONAL_SERVERS);
            
            // OK saves and may close the whole screen, while the negative button, labelled Apply,
            // saves and keeps the screen open.
            builder.setView(v)
                   .setPositiveButton(Strings.getString(R.string.OK), new ServerListOkListener(this))
                   .setNegativeButton(Strings.getString(R.string.APPLY), new ServerListApplyListener(this))
                   .setCancelable(true);
            dialog = builder.create();
        } else if (id == 1) {
            LayoutInflater factory = LayoutInflater.from(this);
            View v = factory.inflate(R.layout.alert_dialog_new_additional_server, null);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.NEW_SERVER);
            
            // The same inflated view is handed to AddServerListener, which reads the typed fields
            // from it on OK.
            builder.setView(v)
                   .setPositiveButton(Strings.getString(R.string.OK), new AddServerListener(this, v))
                   .setNegativeButton(Strings.getString(R.string.CANCEL), null)
                   .setCancelable(true);
            
            dialog = builder.create();
        } else if (id == 2) {
            LayoutInflater factory = LayoutInflater.from(this);
            View v = factory.inflate(R.layout.alert_dialog_automute, null);
            NumberPicker numberPicker = (NumberPicker)v.findViewById(R.id.percent);
            // The picker's range is set up, then its value is set from the settings, then
            // refreshDisplay runs so the shown number matches the stored percent.
            numberPicker.setupRange();
            numberPicker.setCurrent(settings.getAutoMutePercent());
            numberPicker.refreshDisplay();
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.REDUCE_VOLUME);
            builder.setView(v);
            builder.setPositiveButton(Strings.getString(R.string.OK), new AutoMutePercentListener(this, numberPicker));
            builder.setCancelable(true);
  
            dialog = builder.create();
        } else if (id == 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.CLEAR_CACHE);
            builder.setMessage(R.string.CONFIRM_CLEAR_CACHE);
            
            builder.setPositiveButton(Strings.getString(R.string.OK), new ClearCacheListener(this));
            builder.setNegativeButton(Strings.getString(R.string.CANCEL), null);
            builder.setCancelable(true);
            
            dialog = builder.create();
        } else if (id == 4) {
        	dialog = createDownloadStorageDialog();
        } else if (id == 5) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.PREFETCH_ARTWORK_NOW);
            builder.setMessage(R.string.PREFETCH_ARTWORK_NOW_LONG);
            
            builder.setPositiveButton(Strings.getString(R.string.YES), new PrefetchArtworkListener(this));
            builder.setNegativeButton(Strings.getString(R.string.NO), null);
            builder.setCancelable(true);
            
            dialog = builder.create();
        } else {
        	dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
    
	private Dialog createDownloadStorageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.DOWNLOAD_STORAGE);
        
        // Labels and paths are parallel arrays: index i gives both the label shown and the path
        // DownloadStorageListener saves.
        String[] items = new String[AppSettings.storageLabels.length];

        // Stays -1 when the saved directory matches no known path, which leaves no item checked.
        // For example, with paths [A, B] and B saved, current becomes 1.
        int current = -1;
        String currentDir = settings.getDownloadStorage();
        for (int i = 0; i < items.length; i++) {
        	items[i] = Strings.getString(AppSettings.storageLabels[i]);
        	
        	if (AppSettings.storagePaths[i].equals(currentDir)) {
        	    current = i;
        	}
        }
        
        builder.setSingleChoiceItems(items, 
                                     current, 
                                     new DownloadStorageListener(this));
        return builder.create();
        
	}

	/* (non-Javadoc)
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // All settings are reloaded on every change, before the key-specific handling, so the
        // service calls below see the new values.
        settings.loadPreferences(this);
        
        if ("notificationIcon".equals(key)) {
        	if (service != null) {
        		service.updateNotification();
        	}
        } else if ("ignoredPlayers".equals(key)) {
            SqueezeCommander.notifyLoadEnd();
        } else if ("enableWifiOnStartup".equals(key)) {
            // Switching the option on turns Wi-Fi on now if the service is bound; switching it off
            // leaves Wi-Fi as it is.
            if (sharedPreferences.getBoolean("enableWifiOnStartup", false)) {
            	if (service != null) {
            		service.setWifiEnabled(true);
            	}
            }
            
            updateWifiPreference();
        } else if ("autoPrefetchArtwork".equals(key)) {
            // Only turning prefetch on prompts with dialog 5; turning it off shows nothing.
            if (sharedPreferences.getBoolean("autoPrefetchArtwork", false)) {
            	showDialog(5);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	/*
    	 * Bind service
    	 */
    	Intent intent = new Intent(this, SqueezeService.class);
        // BIND_AUTO_CREATE starts the service if needed. The reference arrives later in
        // onServiceConnected, so service is still null right after this call.
        boolean success = bindService(intent, this, BIND_AUTO_CREATE);
        Log.d("SqueezePreferences", "initService() bound with " + success);
        
        // clear registry
        SqueezeCommander.resetRegistry();
    }
    
    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no change callback reaches the activity once it
        // is being destroyed.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
    	// unbindService runs unconditionally because every onResume issued a bindService, even
    	// when the connection never completed.
    	super.onPause();
    	
    	if (service != null) {
    	    // Both service calls need a live binding, so they run before unbindService.
    	    // connectAllServers is static but still runs only when a binding exists.
    	    SqueezeService.connectAllServers();
    	}
    	
    	if (service != null) {
        	service.keepAliveDefault();
        }
    	
        // Unbind from service
        unbindService(this);
        Log.d("SqueezePreferences", "releaseService() unbound.");
    }

    /**
     * Changes the volume by amount, positive for up and negative for down. It acts on the current
     * player alone when controls are not grouped, or otherwise on that player's whole sync group.
     */
    private static void adjustVolume(int amount) {
        
        if (SqueezeCommander.getSettings().isDontGroupControls()) {
            
            PlayerModel current = SqueezeCommander.getCurrentPlayer();
            if (current != null) {
                current.sendVolumeDelta(amount);
                // emulate change for UI if applicable
                if (current.getVersion() != 2) {
                    current.setVolume(Math.max(0, Math.min(100, current.getVolume() + amount)));
                }
            }
        } else {
            SyncGroup syncGroup = SqueezeCommander.getCurrentPlayerEntry();
            if (syncGroup != null) {
                // SyncGroup takes a positive step in both directions, so a negative amount is
                // negated. An amount of 0 goes to decreaseVolume(0).
                if (amount > 0) {
                    syncGroup.increaseVolume(amount);
                } else {
                    syncGroup.decreaseVolume(-amount);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume key presses are consumed on key down, so the system volume does not change; the
        // actual adjustment happens on key up.
        boolean rc = true;
        
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                break;
            default:
                rc = super.onKeyDown(keyCode, event);
        }
        return rc;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean rc = true;
        
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Each key release shows an overlay and changes the volume by 5. Holding the key
                // gives a single step, because the repeated key-down events are only swallowed.
                OverlayPopup.showBitmapInActivity(this, BitmapFactory.decodeResource(getResources(), R.drawable.vol_up_overlay));
                adjustVolume(5);
                break;
                
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                OverlayPopup.showBitmapInActivity(this, BitmapFactory.decodeResource(getResources(), R.drawable.vol_down_overlay));
                adjustVolume(-5);
                break;
            default:
                rc = super.onKeyUp(keyCode, event);
        }
        
        return rc;
    }
    
    
    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
     */
    @Override
	public void onServiceConnected(ComponentName name, IBinder service) {
    	Log.d("SqueezePreferences", "onServiceConnected()");
    	
    	// The binder must be the app's ServiceBinder, or this cast throws ClassCastException.
    	this.service = ((ServiceBinder) service).getService();
    }

    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
     */
    @Override
	public void onServiceDisconnected(ComponentName name) {
    	Log.d("SqueezePreferences", "onServiceDisconnected()");
    	
    	// Cleared so the null checks elsewhere stop using a service whose connection has been
    	// lost.
    	this.service = null;
    }
}
