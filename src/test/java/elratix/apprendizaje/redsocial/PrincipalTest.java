/*
 * Drives the Principal screen under Robolectric and checks what it writes to the "frekingis"
 * preferences and the in-memory Firebase database, what it logs, and which screen it opens next.
 * Each test seeds the email, "primeravez" and "qwerty" preferences, usually plus a score, then
 * builds Principal from the launcher intent. Taps go through tocar and dialog buttons through
 * pulsar. Results are read back with valor, while ads, toasts and started activities come from
 * Robolectric's shadows.
 */
package elratix.apprendizaje.redsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return app.getSharedPreferences("frekingis", Context.MODE_PRIVATE);
    }

    /**
     * Uses commit so the values are on disk before setup runs Principal's lifecycle and it reads
     * them.
     */
    private Principal lanzar(String email, int primeravez, int compartido) {
        prefs().edit().putString("email", email).putInt("primeravez", primeravez).putInt("qwerty", compartido).commit();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher entry is not Principal, since every test starts
        // through it.
        assertEquals(Principal.class.getName(), lanzador.getComponent().getClassName());
        // setup runs create, start and resume, so anything Principal does in those callbacks has
        // happened on return.
        return Robolectric.buildActivity(Principal.class, lanzador).setup().get();
    }

    private static String puntaje(String email) {
        return "users/" + email.replace(".", " ") + "/Puntajes";
    }

    /**
     * Launches as a returning user (primeravez 1) who has not shared (qwerty 0); each test uses
     * its own address so paths in the process-wide database stay apart.
     */
    private Principal conPuntaje(String email, long puntaje) {
        poner(puntaje(email), puntaje);
        return lanzar(email, 1, 0);
    }

    private static void poner(String ruta, Object valor) {
        FirebaseDatabase.getInstance().getReference().child(ruta).setValue(valor);
    }

    /**
     * Works only because the in-memory database calls a new listener before addValueEventListener
     * returns; a path never written gives null.
     */
    private static Object valor(String ruta) {
        final Object[] valor = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(ruta).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                valor[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return valor[0];
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String texto(Dialog dialogo, int id) {
        return ((TextView) dialogo.findViewById(id)).getText().toString();
    }

    /**
     * From here on the app sees no active network.
     */
    private void sinConexion() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void tocar(Activity activity, int id, int veces) {
        for (int i = 0; i < veces; i++) {
            activity.findViewById(id).performClick();
        }
    }

    /**
     * The leading space keeps types apart: "anuncio 128" counts for "128" but not for "1" or "28".
     */
    private static int anuncios(String tipo) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Appodeal")) {
            if (item.msg.endsWith(" " + tipo)) n++;
        }
        return n;
    }

    /**
     * Asserts that clase was started next and that the activity called finish.
     */
    private static void siguiente(Activity activity, Class<?> clase) {
        assertEquals(clase.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void primerLanzamientoGuardaElPuntajeYSeReabre() {
        Principal principal = lanzar("uno@correo.com", 0, 0);

        // A first launch (primeravez 0) must write the starting score 450000, set primeravez to 1
        // and restart Principal, finishing the old instance.
        assertEquals(450000L, valor(puntaje("uno@correo.com")));
        assertEquals(1, prefs().getInt("primeravez", 0));
        Intent otra = shadowOf(principal).getNextStartedActivity();
        assertEquals(Principal.class.getName(), otra.getComponent().getClassName());
        assertTrue(principal.isFinishing());

        Principal segunda = Robolectric.buildActivity(Principal.class, otra).setup().get();
        System.out.println("mipuntaje: " + texto(segunda, R.id.mipuntaje));
        assertEquals("450000", texto(segunda, R.id.mipuntaje));
    }

    @Test
    public void lanzamientoPosteriorMuestraYSigueElPuntaje() {
        Principal principal = conPuntaje("dos@correo.com", 1234);
        assertEquals("1234", texto(principal, R.id.mipuntaje));

        // Writing after launch must update the text, so Principal has to keep listening to its
        // score path rather than read it once.
        poner(puntaje("dos@correo.com"), 999);
        assertEquals("999", texto(principal, R.id.mipuntaje));
        for (int id : new int[] {R.id.bat, R.id.calabasa, R.id.zombie, R.id.fantasma}) {
            assertNotNull(principal.findViewById(id).getAnimation());
        }
    }

    @Test
    public void elMurcielagoRestaUnoYAlCentesimoMuestraUnAnuncio() {
        Principal principal = conPuntaje("bat@correo.com", 500);
        // From 500, 99 one-point taps leave 401 and no ad; the 100th leaves 400 and shows one
        // type-1 ad.
        tocar(principal, R.id.bat, 99);
        assertEquals(401L, valor(puntaje("bat@correo.com")));
        assertEquals(0, anuncios("1"));

        tocar(principal, R.id.bat, 1);
        assertEquals(400L, valor(puntaje("bat@correo.com")));
        assertEquals(1, anuncios("1"));
    }

    /**
     * Starts at 1000, taps once and expects one ad of type tipo and the shown score queda.
     */
    private void anuncioYResta(String email, int id, String tipo, String queda) {
        Principal principal = conPuntaje(email, 1000);
        tocar(principal, id, 1);
        assertEquals(1, anuncios(tipo));
        assertEquals(queda, texto(principal, R.id.mipuntaje));
    }

    @Test
    public void laCalabazaMuestraUnInterstitialYRestaCincuenta() {
        anuncioYResta("calabaza@correo.com", R.id.calabasa, "1", "950");
    }

    @Test
    public void elZombieMuestraUnInterstitialYRestaCien() {
        anuncioYResta("zombie@correo.com", R.id.zombie, "1", "900");
    }

    @Test
    public void elFantasmaMuestraUnVideoYRestaDoscientos() {
        // 1000 minus 200 leaves 800, logged as type 128 rather than type 1.
        anuncioYResta("fantasma@correo.com", R.id.fantasma, "128", "800");
    }

    @Test
    public void laTiendaEnCeroSumaYAbrePagos() {
        // At exactly 0, the shop refills to 450000 and opens pagos.
        Principal principal = conPuntaje("tienda@correo.com", 0);
        tocar(principal, R.id.shop, 1);
        assertEquals(450000L, valor(puntaje("tienda@correo.com")));
        siguiente(principal, pagos.class);
    }

    @Test
    public void pagosGuardaElCorreoYVuelveAPrincipal() {
        pagos pantalla = Robolectric.buildActivity(pagos.class).setup().get();
        pantalla.onBackPressed();
        assertFalse(pantalla.isFinishing());

        ((EditText) pantalla.findViewById(R.id.et_text)).setText("ana.paga@correo.com");
        // Both the key and the stored value use the dots-to-spaces form of the address.
        tocar(pantalla, R.id.enviar, 1);
        assertEquals("ana paga@correo com", valor("pagos/ana paga@correo com/Correos"));
        siguiente(pantalla, Principal.class);
    }

    /**
     * Returns Robolectric's most recent dialog, which must be showing.
     */
    private AlertDialog dialogoDeCompartir(Principal principal) {
        tocar(principal, R.id.shared, 1);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        return dialogo;
    }

    /**
     * Idles the main looper so work the click posted, such as dismissing the dialog, has run
     * before the caller asserts.
     */
    private static void pulsar(AlertDialog dialogo, int boton) {
        dialogo.getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void compartirConOkAbreLaTiendaYOcultaElBoton() {
        Principal principal = conPuntaje("comparte@correo.com", 1000);
        AlertDialog dialogo = dialogoDeCompartir(principal);
        assertEquals(app.getString(R.string.dialog_title), texto(dialogo, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals(app.getString(R.string.dialog_message), texto(dialogo, android.R.id.message));

        // OK must store qwerty 1, take 400 off 1000 to leave 600, and start a view intent.
        pulsar(dialogo, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, prefs().getInt("qwerty", 0));
        assertEquals(600L, valor(puntaje("comparte@correo.com")));
        assertEquals(Intent.ACTION_VIEW, shadowOf(principal).getNextStartedActivity().getAction());

        // A fresh launch with the stored qwerty value must hide the share button.
        Principal otra = lanzar("comparte@correo.com", 1, prefs().getInt("qwerty", 0));
        assertEquals(View.INVISIBLE, otra.findViewById(R.id.shared).getVisibility());
    }

    @Test
    public void sinConexionAlLanzarAbreNoInternet() {
        sinConexion();
        Principal principal = conPuntaje("offline@correo.com", 1000);
        assertEquals(app.getString(R.string.disponible), ShadowToast.getTextOfLatestToast());
        siguiente(principal, NoInternet.class);
    }

    @Test
    public void elTokenSeRegistraConLaEtiquetaHola() {
        lanzar("token@correo.com", 1, 0);
        // Expects the first "hola" line to carry the same token FirebaseInstanceId hands out.
        assertEquals("Token: " + FirebaseInstanceId.getInstance().getToken(), ShadowLog.getLogsForTag("hola").get(0).msg);
    }

    // Caminos de error en los que descansan los trabajos

    @Test
    public void sinConexionAlTocarAbreNoInternet() {
        Principal principal = conPuntaje("offline2@correo.com", 1000);
        // Connectivity drops only after a normal launch, so the check must happen on the tap; the
        // score stays 1000.
        sinConexion();
        tocar(principal, R.id.calabasa, 1);
        assertEquals(app.getString(R.string.disponible), ShadowToast.getTextOfLatestToast());
        siguiente(principal, NoInternet.class);
        assertEquals(1000L, valor(puntaje("offline2@correo.com")));
    }

    @Test
    public void unPuntajeEnCeroOMenosQuedaEnCeroSinAnuncios() {
        Principal principal = conPuntaje("cero@correo.com", -5);
        // The score goes back to -5 before each tap, so every view must turn a negative score into
        // 0 without an ad.
        for (int id : new int[] {R.id.bat, R.id.calabasa, R.id.zombie, R.id.fantasma}) {
            poner(puntaje("cero@correo.com"), -5);
            tocar(principal, id, 1);
            assertEquals(0L, valor(puntaje("cero@correo.com")));
        }
        assertTrue(ShadowLog.getLogsForTag("Appodeal").isEmpty());
    }

    @Test
    public void laTiendaPorEncimaDeCeroSoloAvisa() {
        // Any score above 0, here 10, only gets the llega0 toast: no write and no new screen.
        Principal principal = conPuntaje("tienda2@correo.com", 10);
        tocar(principal, R.id.shop, 1);
        assertEquals(app.getString(R.string.llega0), ShadowToast.getTextOfLatestToast());
        assertEquals(10L, valor(puntaje("tienda2@correo.com")));
        assertNull(shadowOf(principal).getNextStartedActivity());
    }

    @Test
    public void compartirConCancelarNoCambiaNada() {
        Principal principal = conPuntaje("cancela@correo.com", 1000);
        AlertDialog dialogo = dialogoDeCompartir(principal);
        pulsar(dialogo, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialogo.isShowing());
        assertEquals(0, prefs().getInt("qwerty", 0));
        assertEquals(1000L, valor(puntaje("cancela@correo.com")));
        assertNull(shadowOf(principal).getNextStartedActivity());
    }

    @Test
    public void sinPuntajeCargadoLosToquesNoFallanNiEscriben() {
        Principal principal = lanzar("vacio@correo.com", 1, 0);
        tocar(principal, R.id.bat, 1);
        tocar(principal, R.id.calabasa, 1);
        tocar(principal, R.id.zombie, 1);
        tocar(principal, R.id.fantasma, 1);
        tocar(principal, R.id.shop, 1);
        // With no score loaded, even accepting the share must not write the score, set qwerty or
        // start an intent.
        pulsar(dialogoDeCompartir(principal), DialogInterface.BUTTON_POSITIVE);
        assertNull(valor(puntaje("vacio@correo.com")));
        assertEquals(0, prefs().getInt("qwerty", 0));
        assertNull(shadowOf(principal).getNextStartedActivity());
    }
}
