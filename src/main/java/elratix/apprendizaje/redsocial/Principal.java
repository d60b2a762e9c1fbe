/*
 * Runs the main screen of a tap game, where each user's score is stored in Firebase Realtime
 * Database under users/<email key>/Puntajes and counts down as the player taps creatures. onCreate
 * reads the stored email and two flags from preferences. On first run it seeds the score;
 * otherwise it subscribes to it, so the field puntaje mirrors the database. Each click handler
 * subtracts from that field and writes the result back. Three taps are gated on an Appodeal ad
 * being loaded, while the shop tops up an exhausted score and opens the payment screen. Most
 * networked actions first check connectivity and leave for NoInternet when offline.
 */
package elratix.apprendizaje.redsocial;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

public class Principal extends AppCompatActivity {

    /**
     * Latest score from the database listener, null until the first onDataChange arrives; handlers
     * change it locally and write the new value back.
     */
    Long puntaje;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Counts bat taps that lowered the score in this activity instance; it is never reset, so the
     * ad check below matches only on the hundredth such tap.
     */
    private int contadorads=0;
    private int mipuntaje=20,puntajito;
    /**
     * Backed by the "frekingis" file, which holds the "email", "primeravez" and "qwerty" keys read
     * in onCreate.
     */
    SharedPreferences prefs;
    /**
     * Points at users/<email key>; assigned only in the first-run and returning-user branches of
     * onCreate.
     */
    DatabaseReference currentUserDB;
    /**
     * Kept so onDestroy can detach it; non-null only when the returning-user branch ran, which
     * also sets currentUserDB.
     */
    private ValueEventListener mPuntajeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_principal);
        ImageView bat = findViewById(R.id.bat);
        ImageView calabasa = findViewById(R.id.calabasa);
        ImageView fantasma = findViewById(R.id.fantasma);
        ImageView zombie = findViewById(R.id.zombie);
        ImageView shop = findViewById(R.id.shop);
        ImageView shared = findViewById(R.id.shared);
        final TextView mipuntaje = findViewById(R.id.mipuntaje);
        String appKey = "YOUR_APPODEAL_APP_KEY";
        // 129: interstitial (1) and rewarded/non-skippable video (128)
        Appodeal.initialize(this, appKey, 129);

        // Defaults apply when a key is missing: 0 for both flags means first run and not yet
        // shared.
        prefs = getSharedPreferences("frekingis", MODE_PRIVATE);
        String email = prefs.getString("email", "miemail@emailcom");
        // Realtime Database keys may not contain '.', so dots become spaces to form the user's
        // node key, e.g. "name.x" becomes "name x".
        final String micorreo = email.replace(".", " ");
        final int primeravez = prefs.getInt("primeravez", 0);
        final int compartido = prefs.getInt("qwerty",0);

        // Starting balance written on first run and also the amount the shop adds back.
        puntajito=450000;

        // finish plus return stops the rest of onCreate, so no listeners or database work are set
        // up while offline.
        if (!isNetDisponible()) {
            Toast.makeText(Principal.this, R.string.disponible, Toast.LENGTH_SHORT).show();
            Intent i = new Intent(Principal.this,NoInternet.class);
            startActivity(i);
            finish();
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.myanimation);
        bat.startAnimation(animation);

        Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.myanimation2);
        calabasa.startAnimation(animation2);

        zombie.startAnimation(animation2);

        fantasma.startAnimation(animation2);


        //Primera vez usando la app
        if (primeravez == 0) {
            // First run seeds users/<key>/Puntajes with 450000 and stores primeravez=1 with a
            // synchronous commit. It then relaunches this activity so the new instance takes the
            // primeravez==1 branch and subscribes to the score.
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("users");
            currentUserDB = mDatabase.child(micorreo);
            currentUserDB.child("Puntajes").setValue(puntajito);

            SharedPreferences prefs = getSharedPreferences("frekingis", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("primeravez", 1);
            editor.commit();

            Intent i = new Intent(Principal.this, Principal.class);
            startActivity(i);
            finish();
        }

        if (primeravez == 1) {
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("users");
            currentUserDB = mDatabase.child(micorreo);
            // Listens continuously, so every write by the handlers below comes back here and
            // refreshes the displayed score.
            currentUserDB.child("Puntajes").addValueEventListener(mPuntajeListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Realtime Database returns whole numbers as Long, hence the cast; a missing
                    // node gives null, which makes the click handlers return early.
                    puntaje = (Long) dataSnapshot.getValue();
                    mipuntaje.setText(""+puntaje);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }


        // bat costs 1 per tap with no ad gate; at or below zero it only rewrites 0. E.g. puntaje 5
        // becomes 4 and is written back.
        bat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetDisponible()) {
                    if (puntaje==null) return;
                    if (puntaje<=0){
                        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("users");
                        mDatabase.child( micorreo ).child("Puntajes").setValue( 0 );}
                    else {
                        contadorads++;
                        puntaje = puntaje - 1;
                        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("users");
                        mDatabase.child(micorreo).child("Puntajes").setValue(puntaje);}

                    // Tries an interstitial once the counter reaches exactly 100; if none is
                    // loaded, a toast is shown instead.
                    if (contadorads==100) {
                        if (Appodeal.isLoaded(1)) {
                            Appodeal.show(Principal.this, 1);
                        }
                        else Toast.makeText(Principal.this, R.string.noanuncios, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(Principal.this, R.string.disponible, Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(Principal.this,NoInternet.class);
                    startActivity(i);
                    finish(); }
            }});

        // calabasa charges 50 only when an interstitial is loaded and shown. The score can go
        // negative, e.g. 30 becomes -20, and the next tap then takes the <=0 branch and writes 0.
        calabasa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetDisponible()) {
                    if (puntaje==null) return;
                    if (puntaje<=0){
                        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("users");
                        mDatabase.child( micorreo ).child("Puntajes").setValue( 0 );}
                    else {
                        if (Appodeal.isLoaded(1)) {
                            Appodeal.show(Principal.this, 1);
                            puntaje = puntaje - 50;
                            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("users");
                            mDatabase.child(micorreo).child("Puntajes").setValue(puntaje); }
                        else Toast.makeText(Principal.this, R.string.noanuncios, Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(Principal.this, R.string.disponible, Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(Principal.this,NoInternet.class);
                    startActivity(i);
                    finish();
                }
            }
        });

        // Same flow as calabasa, but charges 100 per shown interstitial.
        zombie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetDisponible()) {
                    if (puntaje==null) return;
                    if (puntaje<=0){
                        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("users");
                        mDatabase.child( micorreo ).child("Puntajes").setValue( 0 );}
                    else {
                        if (Appodeal.isLoaded(1)) {
                            Appodeal.show(Principal.this, 1);
                            puntaje=puntaje-100;
                            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("users");
                            mDatabase.child(micorreo).child("Puntajes").setValue(puntaje); }
                        else Toast.makeText(Principal.this, R.string.noanuncios, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Principal.this, R.string.disponible, Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(Principal.this,NoInternet.class);
                    startActivity(i);
                    finish();
                }
            }
        });

        // Uses ad type 128 instead of 1 and charges 200 per shown ad.
        fantasma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetDisponible()) {
                    if (puntaje==null) return;
                    if (puntaje<=0){
                        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("users");
                        mDatabase.child( micorreo ).child("Puntajes").setValue( 0 );}
                    else {
                        if (Appodeal.isLoaded(128)) {
                            Appodeal.show(Principal.this, 128);
                            puntaje=puntaje-200;
                            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("users");
                            mDatabase.child(micorreo).child("Puntajes").setValue(puntaje); }
                        else Toast.makeText(Principal.this, R.string.noanuncios, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Principal.this, R.string.disponible, Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(Principal.this,NoInternet.class);
                    startActivity(i);
                    finish();
                }
            }
        });

        // A top-up is allowed only once the score is at or below zero: e.g. -20 becomes 449980, is
        // written, and the user is sent to pagos while this screen finishes. No connectivity check
        // is made here.
        shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(puntaje==null) return;
                if(puntaje<=0) {
                    puntaje = puntaje + puntajito;
                    DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("users");
                    mDatabase.child(micorreo).child("Puntajes").setValue(puntaje);
                    Intent i = new Intent(Principal.this,pagos.class);
                    startActivity(i);
                    finish();}
                else {
                    Toast.makeText(Principal.this, R.string.llega0, Toast.LENGTH_SHORT).show();
                }
            }});

        // Logs the current Firebase registration token, which is null until one has been
        // generated.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("hola", "Token: " + refreshedToken);


        // The share offer is wired only while it has never been accepted; after acceptance the
        // button is hidden on later launches instead.
        if(compartido==0)
        {
            shared.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isNetDisponible()){
                        Toast.makeText(Principal.this, R.string.disponible, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(Principal.this,NoInternet.class);
                        startActivity(i);
                        finish();
                        return; }
                    // Confirmation dialog: only OK spends points, and Cancel just dismisses it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Principal.this);
                    builder.setTitle(getString(R.string.dialog_title));
                    builder.setMessage(getString(R.string.dialog_message));
                    String positiveText = getString(android.R.string.ok);
                    builder.setPositiveButton(positiveText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Accepting stores qwerty=1, then charges 400, opens the app's
                                    // Play Store page and finishes this screen; that flag is what
                                    // hides the button on the next launch.
                                    if (puntaje==null) return;
                                    SharedPreferences prefs = getSharedPreferences("frekingis", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("qwerty",1);
                                    editor.commit();

                                    puntaje=puntaje-400;
                                    DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("users");
                                    mDatabase.child(micorreo).child("Puntajes").setValue(puntaje);
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=elratix.apprendizaje.redsocial")));
                                    finish();}});

                    String negativeText = getString(android.R.string.cancel);
                    builder.setNegativeButton(negativeText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show(); }});}

        if (compartido==1){
            shared.setVisibility(View.INVISIBLE);
        }

        // Every interstitial event handler registered here has an empty body, so ad events change
        // no state.
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {

                @Override
                public void onInterstitialLoaded(boolean isPrecache) {

                }

                @Override
                public void onInterstitialFailedToLoad() {

                }

                @Override
                public void onInterstitialShown() {

                }

                @Override
                public void onInterstitialClicked() {

                }

                @Override
                public void onInterstitialClosed() {

                }

                private Toast mToast;

                // Reuses a single Toast so repeated calls replace its text instead of queueing new
                // toasts.
                void showToast(String text) {
                    if (mToast == null) {
                        mToast = Toast.makeText(Principal.this, text, Toast.LENGTH_SHORT);
                    }
                    mToast.setText(text);
                    mToast.setDuration(Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the score listener so the database stops calling into a destroyed activity; the
        // null check covers the first-run and offline paths, where none was added.
        if (mPuntajeListener != null) currentUserDB.child("Puntajes").removeEventListener(mPuntajeListener);
    }
        /**
         * True only when an active network exists and reports connected; getActiveNetworkInfo
         * returns null when there is no default network.
         */
        private boolean isNetDisponible(){
            ConnectivityManager connectivityManager=(ConnectivityManager)getSystemService(Context. CONNECTIVITY_SERVICE);
            NetworkInfo actNetInfo=connectivityManager.getActiveNetworkInfo();
            return(actNetInfo!=null && actNetInfo.isConnected());
        }
}
