/*
 * Activity that builds two quick-action items, "Dashboard" and "Users & Groups", each with an icon
 * and a click listener. It hands both items to the click listeners of three buttons from the main
 * layout.
 */
package net.londatiga.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import de.lanvovik.android.squeezecommander.R;

public class TestQuickAction extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // The two items are created once and shared by all three button listeners, so a change
        // made to an item through one button is seen by the others.
        QuickActionItem addItem		= new QuickActionItem();
        QuickActionItem prefItem    = new QuickActionItem();

        addItem.setTitle("Dashboard");
        addItem.setIcon(getResources().getDrawable(R.drawable.dashboard));
        addItem.setOnClickListener(new DashboardItemListener(this));
        
        prefItem.setTitle("Users & Groups");
        prefItem.setIcon(getResources().getDrawable(R.drawable.kontak));
        prefItem.setOnClickListener(new UsersGroupsItemListener(this));
 
        final Button btn1 = (Button) findViewById(R.id.btn1);
		
        btn1.setOnClickListener(new ExitHandler(this, addItem, prefItem));         
        
        final Button btn2 = (Button) findViewById(R.id.btn2);
		
        btn2.setOnClickListener(new ImageCache(this, addItem, prefItem));
        
        final Button btn3 = (Button) findViewById(R.id.btn3);
		
        btn3.setOnClickListener(new ThirdButtonListener(this, addItem, prefItem));
    }
}
