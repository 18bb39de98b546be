/*
 * Asks the user to confirm the device lock-screen credential and passes the yes/no outcome to the
 * auth controller stored in CosmaHondaManager, then closes. onCreate launches the system
 * confirmation screen, and onActivityResult turns its result code into a boolean for the
 * controller.
 */
package com.elsaria;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elsaria.controller.RNUserAuthenticationController;

public class UserAuthenticationActivity extends AppCompatActivity {

  private static final int REQUEST_CODE_CONFIRM_CREDENTIALS = 3;

  /** {@inheritDoc} */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    /* Launching Credential Confirmation Intent */
    final KeyguardManager keyguardManager =
        (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
    // The title and message are read from StringResources.
    final Intent confirmDeviceCredentialIntent = keyguardManager.createConfirmDeviceCredentialIntent(getString(StringResources.enter_credentials), getString(StringResources.auth_msg));
    if (confirmDeviceCredentialIntent == null) {
      // No secure lock screen is set, so report a failed authentication.
      onActivityResult(REQUEST_CODE_CONFIRM_CREDENTIALS, RESULT_CANCELED, null);
      return;
    }
    // The request code is only a tag that the switch in onActivityResult matches on.
    startActivityForResult(confirmDeviceCredentialIntent, REQUEST_CODE_CONFIRM_CREDENTIALS);
  }

  /** {@inheritDoc} */
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    switch (requestCode) {
      case REQUEST_CODE_CONFIRM_CREDENTIALS:
          // Anything other than RESULT_OK, including a user cancel or the no-lock-screen path,
          // counts as a failed authentication.
          final boolean authenticationStatus = resultCode == RESULT_OK;

        final RNUserAuthenticationController rnUserAuthenticationController =
            CosmaHondaManager.getInstance(getApplicationContext()).getAuthController();
        // If no auth controller is set on the manager, the result is dropped but the activity
        // still finishes.
        if (rnUserAuthenticationController != null) {
          rnUserAuthenticationController.userAuthenticationDone(authenticationStatus);
        }
        break;
      default:
        // Other request codes return without calling finish, so the activity stays open.
        return;
    }
    finish();
  }


}
