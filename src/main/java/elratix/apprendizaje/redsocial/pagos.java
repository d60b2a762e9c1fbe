/*
 * Collects an email typed after a top-up, turns its dots into spaces to form a Realtime Database
 * key, stores that key at pagos/<key>/Correos, then returns to Principal.
 */
package elratix.apprendizaje.redsocial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class pagos extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_pagos );

        final EditText correopagos= findViewById(R.id.et_text);
        Button enviar= findViewById(R.id.enviar);
       enviar.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The same dot-to-space rule as Principal keeps the node key valid; an empty field
               // still writes under an empty key.
               String micorreo2=correopagos.getText().toString().replace(".", " ");
               DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("pagos");
               mDatabase.child( micorreo2 ).child("Correos").setValue( micorreo2 );
               Intent i = new Intent(pagos.this, Principal.class);
               startActivity(i);
               finish();
           }
       });

    }
    /**
     * The body is empty and never calls super, so the back button does nothing and sending is the
     * only way off this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
