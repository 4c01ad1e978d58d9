/*
 * Modal screen for leanback guided-step settings. It runs without a title or status bar over the
 * app background. Each key press is handled in this order: the current BaseGuidedStep fragment
 * gets the key first, then D-pad right on an action with a sub-step acts as select, then D-pad
 * left pops the fragment back stack. Anything left over goes to the base modal key map.
 */
package team.anterra.player.ui.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

import team.anterra.player.BackgroundUtils;
import team.anterra.player.settings.timezone.BaseGuidedStep;
import team.anterra.player.utils.ContextUtils;
import team.anterra.player.utils.UiUtils;

public class LeanbackModalActivity extends ModalActivity {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ContextUtils.wrap(newBase));
	}

	private Fragment getCurrentFragment() {
		FragmentManager manager = getSupportFragmentManager();
		return manager.findFragmentById(android.R.id.content);
	}

	/**
	 * Set once in onCreate. Only onKeyLongPress reads it; on TV a long press of a close key falls
	 * through to the default handling.
	 */
	boolean isTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(BackgroundUtils.getBackgroundDrawable());
		isTv = UiUtils.isTv(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Before Lollipop the closing transition is replaced with a fade; newer platforms keep
		// their default animation.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isFinishing()) {
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (!isTv) {
			if (UiUtils.isCloseKey(event.getKeyCode())) {
				finish();
				return true;
			}
		}
		return super.onKeyLongPress(keyCode, event);
	}

	protected boolean hasNextAction(){
		GuidedStepSupportFragment g = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getSupportFragmentManager());
		if(g != null){
			List<GuidedAction> actions = g.getActions();
			int pos = g.getSelectedActionPosition();
			// getSelectedActionPosition can be -1 when nothing is selected, so the range check
			// keeps get() from throwing. Both that case and a missing guided step give false.
			if(pos >= 0 && pos < actions.size()){
				return actions.get(pos).hasNext();
			}
		}
		return false;
	}

	@Override
	public boolean onSearchRequested() {
		// show search panel instead
		finish();
		ActivitySearch.startSearch(this);
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
		// Only key-down events are offered to the fragment; key-up events skip this check.
		if (isDown &&
				getCurrentFragment() instanceof BaseGuidedStep &&
				((BaseGuidedStep) getCurrentFragment()).handleKeyEvent(event)) {
			return true;
		}
		// Right on an action with a sub-step acts as select
		if(hasNextAction()&&event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){
			// The new event keeps the original action, so both the down and the up of D-pad right
			// become D-pad center, and the selected action opens its sub-step.
			return super.dispatchKeyEvent(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_DPAD_CENTER));
		}
		if (isDown &&
				event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
			FragmentManager fm = getSupportFragmentManager();
			// With an empty back stack, D-pad left is not consumed here and falls through to the
			// base modal handling.
			if (fm != null && fm.getBackStackEntryCount() > 0) {
				fm.popBackStack();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
