/*
 * Hosts the two-step password recovery flow in one container: RecoverPhone first, then
 * RecoverPassword once the phone number is verified. The activity registers itself as
 * RecoverPhone's listener, and onPhoneVerified swaps in the password fragment.
 */
package com.lanvavik.demoAdmin.PasswordRecovery;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.lanvavik.demoAdmin.R;

public class ForgotPassword extends AppCompatActivity implements RecoverPhone.PhoneVerified {

    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    RecoverPassword password;
    RecoverPhone phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Restore Password");

        password=new RecoverPassword();
        phone=new RecoverPhone();
        // Bound before the fragment is shown, so the callback is in place before any lookup can
        // finish.
        phone.bindPhoneVerifyListner(this);

        fragmentManager=getSupportFragmentManager();
        transaction=fragmentManager.beginTransaction();

        // Adding each swap to the back stack lets back undo it, so back from the answer step
        // returns to the phone step.
        transaction.addToBackStack("");
        transaction.replace(R.id.container,phone);
        transaction.commit();

    }

    @Override
    public void onPhoneVerified() {
        fragmentManager=getSupportFragmentManager();
        transaction=fragmentManager.beginTransaction();

        transaction.addToBackStack("");
        transaction.replace(R.id.container,password);
        transaction.commit();
    }
}
