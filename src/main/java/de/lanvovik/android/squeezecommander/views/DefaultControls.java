/*
 * Compound control that inflates a small bar holding the player name and an expand button, plus an
 * expandable panel with power, transport and volume controls, and keeps them in step with the
 * current player. refresh reads either the single current player or its sync group, depending on a
 * setting, and changes a widget only when its value differs. The panel's expanded state is stored
 * in the settings under this view's position. setPosition should therefore be called before the
 * user toggles the panel or refreshExpansion restores it; until then the position is 0.
 */
package de.lanvovik.android.squeezecommander.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.callbacks.RefreshListener;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.menu.SyncGroup;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.common.NetworkUtils;

public class DefaultControls extends LinearLayout implements RefreshListener {
	Context context;
	private SeekBar volumeBar;
	private TextView playerName;
	SeekBar.OnSeekBarChangeListener volumeListener;
	private ToggleButton powerButton;
	private ImageButton prevButton;
	private ImageButton nextButton;
	ToggleButton playButton;
	private ImageButton volumeDownButton;
	private ImageButton volumeUpButton;
	private View smallBar;
	private ImageButton expandButton;
	long lastUpdateTime = 0;

	private int position;
	/**
	 * Starting visibility and expandability flags, read from attributes in the constructor.
	 */
	private boolean bigVisible;
	private boolean smallVisible;
	private boolean expandable;

	private View bigAdditional;
	/**
	 * While true, refresh leaves the volume bar's progress alone; it is cleared when the step
	 * buttons replace the slider.
	 */
	boolean userSeeking = false;
	private ViewGroup volumeGroup;
	private AppSettings settings;

	public DefaultControls(Context context, AttributeSet attrs) {

		super(context, attrs);

		this.bigVisible = true;
		this.smallVisible = true;
		this.expandable = true;

		this.context = context;
		this.settings = SqueezeCommander.getSettings();

		TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable.DefaultControls, 0, 0);

		// Attributes are read by styleable index, and each flag defaults to true.
		this.bigVisible = a.getBoolean(0, true);
		this.smallVisible = a.getBoolean(1, true);
		this.expandable = a.getBoolean(2, true);
		this.setOrientation(VERTICAL);

		// Children are inflated into this layout; the big panel and small bar are looked up first
		// because the buttons are found inside them.
		LayoutInflater.from(this.context).inflate(R.layout.default_controls, this, true);
		bigAdditional = findViewById(R.id.default_controls_bigadditional);
		smallBar = findViewById(R.id.default_controls_small);

		this.powerButton = (ToggleButton) this.bigAdditional.findViewById(R.id.power);
		this.prevButton = (ImageButton) this.bigAdditional.findViewById(R.id.prev);
		this.playButton = (ToggleButton) this.bigAdditional.findViewById(R.id.play);
		this.nextButton = (ImageButton) this.bigAdditional.findViewById(R.id.next);
		this.volumeBar = (SeekBar) this.bigAdditional.findViewById(R.id.volume);
		this.playerName = (TextView) this.smallBar.findViewById(R.id.playername);
		this.volumeGroup = (ViewGroup) this.bigAdditional.findViewById(R.id.volume_relative);
		this.volumeDownButton = (ImageButton) this.bigAdditional.findViewById(R.id.volume_down);
		this.volumeUpButton = (ImageButton) this.bigAdditional.findViewById(R.id.volume_up);
		this.expandButton = (ImageButton) this.smallBar.findViewById(R.id.expand);
		
		// A hidden panel starts with the expand-up arrow, the same one collapse sets.
		if (!this.bigVisible) {
			this.bigAdditional.setVisibility(View.GONE);
			this.expandButton.setImageResource(R.drawable.expand_up);
		}
		if (!this.smallVisible) {
			this.smallBar.setVisibility(View.GONE);
		}
		if (!this.expandable) {
			this.expandButton.setVisibility(View.GONE);
		}
		this.prevButton.setOnClickListener(new PrevClickListener(this));
		this.playButton.setOnClickListener(new PlayClickListener(this));
		this.nextButton.setOnClickListener(new NextClickListener(this));
		this.powerButton.setOnClickListener(new PowerClickListener(this));
		this.volumeDownButton.setOnClickListener(new VolumeDownClickListener(this));
		this.volumeUpButton.setOnClickListener(new VolumeUpClickListener(this));
		this.volumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));

		// Taps on the bar, the name and the arrow all toggle the panel, but only when expanding is
		// allowed.
		if (this.expandable) {
			// Little switch button
			ExpandClickListener expandClickListener = new ExpandClickListener(this);
			this.smallBar.setOnClickListener(expandClickListener);
			this.playerName.setOnClickListener(expandClickListener);
			this.expandButton.setOnClickListener(expandClickListener);
		}

		// The long click is attached even when the view is not expandable.
		this.playerName.setOnLongClickListener(new NameLongClickListener(this));
		
		a.recycle();
	}

	public final void setVolumeListener(SeekBar.OnSeekBarChangeListener volumeListener) {
		this.volumeListener = volumeListener;
	}

	/**
	 * Chooses the direction from the panel's current visibility and animates when the settings
	 * allow; it does nothing when the view is not expandable.
	 */
	public final void toggleExpanded() {
		if (expandable) {
			if (this.bigAdditional.getVisibility() == View.VISIBLE) {
				collapse(false);
			} else {
				expand(false);
			}
		}
	}

	@Override
	public final void refresh() {
		// In ungrouped mode the current player is shown alone; otherwise its sync group entry is
		// shown.
		if (SqueezeCommander.getSettings().isDontGroupControls()) {
			PlayerModel playerstate = SqueezeCommander.getCurrentPlayer();
			if (playerstate == null) {
				this.playerName.setText(null);
			} else {
				boolean playerPowered = playerstate.isPower();
				// Each widget is written only when it differs from the model.
				if (powerButton.isChecked() != playerPowered) {
					this.powerButton.setChecked(playerPowered);
				}

				if (!userSeeking && volumeBar.getProgress() != playerstate.getVolume()) {
					this.volumeBar.setProgress(playerstate.getVolume());
				}

				// A null name text or any mismatch, compared null-safely, triggers a rewrite.
				if (this.playerName.getText() == null || !NetworkUtils.equalsNullSafe(playerstate.getName(), playerName.getText().toString())) {
					this.playerName.setText(playerstate.getName());
				}
				
				// Play is shown as checked only when the player is powered and its mode is 0.
				if (this.playButton.isChecked() != (playerPowered && playerstate.getMode() == 0)) {
					this.playButton.setChecked(playerPowered && playerstate.getMode() == 0);
				}

				// Version 2 players get step buttons instead of the slider; userSeeking is reset
				// so it cannot keep blocking slider updates.
				if (playerstate.getVersion() == 2) {
					// Show volume up/down buttons instead of the slider
					userSeeking = false; 
					this.volumeBar.setVisibility(View.GONE);
					this.volumeGroup.setVisibility(View.VISIBLE);
				} else {
					this.volumeBar.setVisibility(View.VISIBLE);
					this.volumeGroup.setVisibility(View.GONE);
				}

				// Set "power" button's icon
				powerButton.setButtonDrawable(playerstate.getIconResId());
			}
		} else {
			SyncGroup entry = SqueezeCommander.getCurrentPlayerEntry();
			
			if (entry == null) {
				this.playerName.setText(null);
			} else {
				// A group counts as powered unless it is idle, and its volume is the group's
				// average.
				boolean playerPowered = !entry.isIdle();
				if (this.powerButton.isChecked() != playerPowered) {
					this.powerButton.setChecked(playerPowered);
				}
				
				if (!userSeeking && this.volumeBar.getProgress() != entry.getAverageVolume()) {
					this.volumeBar.setProgress(entry.getAverageVolume());
				}
				
				if (this.playerName.getText() == null || !NetworkUtils.equalsNullSafe(entry.getName(), playerName.getText().toString())) {
					this.playerName.setText(entry.getName());
				}
				
				if (this.playButton.isChecked() != (playerPowered && entry.getMode() == 0)) {
					this.playButton.setChecked(playerPowered && entry.getMode() == 0);
				}

				// A stopped group switches to step buttons, as version 2 does for a single player.
				if (entry.isStopped()) {
					// Show volume up/down buttons instead of the slider
					userSeeking = false; 
					this.volumeBar.setVisibility(View.GONE);
					this.volumeGroup.setVisibility(View.VISIBLE);
				} else {
					this.volumeBar.setVisibility(View.VISIBLE);
					this.volumeGroup.setVisibility(View.GONE);
				}
				
				// A group without slaves uses its master's icon; otherwise a shared group icon is
				// used.
				if (entry.getSlaveCount() == 0) {
					// Set "power" button's icon
					powerButton.setButtonDrawable(entry.getMaster().getIconResId());
				} else {
					// Use the group icon
					powerButton.setButtonDrawable(R.drawable.imgbutton_power_group);
				}
			}
		}
	}
	
	/**
	 * norush skips the animation, as refreshExpansion does; the new state is written to the
	 * settings under position.
	 */
	private void expand(boolean norush) {
		if (!norush && this.settings.isUseAnimations()) {
			Helper.fadeIn(bigAdditional, R.anim.fade_in_250);
		} else {
			Helper.fadeIn(bigAdditional, 0);
		}
		expandButton.setImageResource(R.drawable.expand_down);
		SqueezeCommander.getSettings().setDefaultControl(context, this.position, true);
	}

	/**
	 * Mirror of expand: hides the panel, flips the arrow to point up and stores the collapsed
	 * state.
	 */
	private void collapse(boolean norush) {
		if (!norush && this.settings.isUseAnimations() ) {
			Helper.fadeTo(bigAdditional, true, R.anim.fade_out_250);
		} else {
			Helper.fadeTo(bigAdditional, true, 0);
		}
		
		expandButton.setImageResource(R.drawable.expand_up);
		SqueezeCommander.getSettings().setDefaultControl(context, this.position, false);
	}

	/**
	 * Brings the panel into line with the stored state without animation, and only when the two
	 * differ; expand and collapse also write that state back.
	 */
	public final void refreshExpansion() {
		boolean expandedNow = SqueezeCommander.getSettings().isDefaultControl(position);
		boolean expandedBefore = bigAdditional.getVisibility() == View.VISIBLE;
		if (expandedNow != expandedBefore) {
			if (expandedNow) {
				expand(true);
			} else {
				collapse(true);
			}
		}
	}

	/**
	 * Selects which stored expansion state this view reads and writes.
	 */
	public final void setPosition(int position) {
		this.position = position;
	}
}
