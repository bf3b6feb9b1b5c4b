/*
 * Runs one fixed action on the stored activity when a dialog button is clicked, based on the id
 * given at construction. Ids 0 to 2 act on a MainActivity: 0 finishes it, and 1 and 2 both open
 * location settings. Any other id finishes an AttendanceActivity.
 */
package app.callbacks;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.dranelio.app.AttendanceActivity;
import com.dranelio.app.MainActivity;

// Routes a dialog button click to the owning activity; the id selects the action.
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final AppCompatActivity activity;

    public final int id;

    public DialogClickListener(AppCompatActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        AppCompatActivity baseActivity = this.activity;
        // Ids 0, 1 and 2 need a MainActivity and every other id an AttendanceActivity, or the cast
        // throws ClassCastException. The pressed button (which) has no effect on the result.
        switch(this.id) {
            case 0: {
                ((MainActivity) baseActivity).finish();
                break;
            }
            case 1: {
                ((MainActivity) baseActivity).requestLocationSettings();
                break;
            }
            case 2: {
                ((MainActivity) baseActivity).requestLocationSettings();
                break;
            }
            default: {
                ((AttendanceActivity) baseActivity).finish();
                break;
            }
        }
    }
}
