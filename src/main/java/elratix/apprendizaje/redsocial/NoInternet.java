/*
 * Shows the no-connection screen: an activity whose only work is inflating its layout.
 */
package elratix.apprendizaje.redsocial;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class NoInternet extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
    }
}
