/*
 * When the dial pad drawer opens, this swaps the drawer handle to its close icon and marks the
 * activity's keypad button as pressed, reaching both views through fields of the activity.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.OnDrawerOpenListener;
import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class DtmfPadListener implements OnDrawerOpenListener {
  final VideoCallFrameActivity activity;

  DtmfPadListener(VideoCallFrameActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onDrawerOpened() {
    activity.handleButton.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
    activity.keypadButton.setBackgroundResource(R.drawable.btn_rec_pressed);
  }
}
