/*
 * Displays the activity_licence layout with no behavior of its own.
 */
package team.anterra.player.ui.activities;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import ua.telelan.android.stb.tvplayer.release.R;

public class ActivityLicence extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_licence);
    }


}
