/*
 * A guided-step screen that lets the user pick a time zone from the list in the timezones XML
 * resource, plus a default entry that stands for the system value. onCreateActions loads the list
 * and adds a leading action, the default action with id 10000, and one action per zone whose id is
 * its list index, checking the entry that matches the stored preference. onStart moves the
 * selection to that entry. A click reports the chosen zone id, or an empty string for the default,
 * to the listener before popping the back stack. The listener is set by the caller; without one a
 * click only closes the screen.
 */
package team.anterra.player.settings.timezone;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

import team.anterra.player.ApplicationBase;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.util.TimeFormatter;

import ua.telelan.android.stb.tvplayer.release.R;

public class TimezoneFragment extends BaseGuidedStep {

    /**
     * Filled by onCreateActions; onStart and click handling index into it, so they rely on that
     * call having run first.
     */
    ArrayList<TimezoneEntry> timezones;
    private TimezoneListener listener;


    /**
     * Returns the zones the device knows, in resource order, each with its offset at loading time;
     * on a parse or read error it logs and returns whatever was read so far.
     */
    private ArrayList<TimezoneEntry> loadTimezones(Context context) {
        // Read the timezones listed in the timezones.xml resource, in file order.
        ArrayList<TimezoneEntry> result = new ArrayList<>();

        // Current time, used to compute each zone's offset.
        long now = Calendar.getInstance().getTimeInMillis();

        try {
            XmlResourceParser xrp = context.getResources().getXml(R.xml.timezones);


            // Find the first tag, ignoring the document and any processing instructions.
            while (xrp.next() != XmlResourceParser.START_TAG) {
                // Loop.
            }

            // Read the timezone tags below the root tag.
            while (true) {
                // First, we're expecting either a new tag or the end of the document.
                xrp.next();
                if (xrp.getEventType() == XmlResourceParser.END_TAG
                        || xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
                    // Reached the end of the timezone list
                    break;
                }
                // Advance to the next START_TAG or END_DOCUMENT
                while (true) {
                    if (xrp.getEventType() == XmlResourceParser.START_TAG
                            || xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
                        break;
                    }
                    xrp.next();
                }
                if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
                    break;
                }

                String tagName = xrp.getName();
                if (tagName.equals("timezone")) {
                    // The zone id is taken from the tag's first attribute by position, not by
                    // name.
                    String olsonId = xrp.getAttributeValue(0);
                    // nextText leaves the parser on this tag's END_TAG, so the end-tag loop below
                    // stops at once for timezone tags.
                    String label = xrp.nextText();
                    TimeZone tzone = TimeZone.getTimeZone(olsonId);
                    // An id the device does not know comes back as GMT under another id; that
                    // entry is skipped.
                    if (!tzone.getID().equals(olsonId)) {
                        // Skipping is safe here because nextText already left the parser on this
                        // tag's END_TAG, so the next pass starts from a clean position.
                        continue;
                    }

                    // The offset is in milliseconds and includes daylight saving in effect now; a
                    // zone at UTC+2 with daylight saving active gives 10800000.
                    long gmtOffset = tzone.getOffset(now);

                    result.add(new TimezoneEntry(olsonId, label, tzone.getDisplayName(), gmtOffset));
                }

                // Now, advance through the current tag block until an end tag is reached.
                while (true) {
                    // For other tags, events are skipped up to the next END_TAG; a nested child's
                    // end tag also stops this loop.
                    if (xrp.getEventType() == XmlResourceParser.END_TAG) {
                        break;
                    }
                    xrp.next();
                }
            }
            xrp.close();
        } catch (XmlPullParserException xppe) {
            Log.e("FragmentWizardTimeZone", "Ill-formatted timezones.xml file");
        } catch (java.io.IOException ioe) {
            Log.e("FragmentWizardTimeZone", "Unable to read timezones.xml file");
        }

        return result;
    }


    public static TimezoneFragment newInstance() {
        return new TimezoneFragment();
    }

    /**
     * Returns the list position plus one for a match and 0 for no match, so the third zone gives
     * 3; the extra one leaves 0 for the default entry, which comes before the zones.
     */
    public int findTimezoneIndex(ArrayList<TimezoneEntry> timezones, String timezoneId) {
        int result = 0;
        for (int i = 0; i < timezones.size(); i++) {
            if (timezones.get(i).id.equals(timezoneId)) {
                result = i+1;
                break;
            }
        }
        return result;
    }

    public void setListener(TimezoneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreateActions(final List<GuidedAction> actions, Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        // The zones are reloaded on each call and kept in the field that onStart and
        // onGuidedActionClicked read.
        timezones = loadTimezones(context);
        String timezoneId = PlayerPrefs.getTimeZoneId(context);

        actions.add(ApplicationBase.createLeadingAction(context));

        // Id 10000 marks the default entry and stays clear of the zero-based zone ids as long as
        // the list holds fewer than 10000 zones.
        actions.add(
                new GuidedAction.Builder(getActivity())
                        .id(10000)
                        .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                        .title(getString(R.string.def))
                        .description(getString(R.string.system_value))
                        .checked(TextUtils.isEmpty(timezoneId))
                        .build()
        );

        for (int i=0; i<timezones.size(); i++) {
            String itemTimezoneId = timezones.get(i).id;
            // Each action id is the zone's list index, which onGuidedActionClicked uses to look
            // the zone up again; the description pairs the display name with the formatted offset.
            actions.add(
                    new GuidedAction.Builder(getActivity())
                            .id(i)
                            .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                            .title(timezones.get(i).label)
                            .description(timezones.get(i).displayName + ", " + TimeFormatter.formatGmtOffset(timezones.get(i).offset))
                            .checked(timezoneId.equals(itemTimezoneId))
                            .build()
            );
        }

    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        getArguments();
        String title = getResources().getString(R.string.setting_region_timezone_title);
        String description = getResources().getString(R.string.setting_region_timezone_title_description);
        String breadcrumb = getResources().getString(R.string.setting_region_title);

        Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_timezone);

        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (listener != null) {
            if (action.getId() == 10000) {
                listener.onSelected("");
            } else {
                // Every id other than 10000 is cast to int and used directly as an index into
                // timezones.
                listener.onSelected(timezones.get((int)action.getId()).id);
            }
        }
        // The back stack is popped whether or not a listener is set.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onStart() {
        super.onStart();
        setScreenDescription(R.string.setting_region_timezone_content_description);

        int selectedTimezoneIndex = findTimezoneIndex(timezones, PlayerPrefs.getTimeZoneId(getActivity()));
        // The position also counts the leading and default actions: no match gives 1, the default
        // entry, and the first zone, whose index result is 1, gives 2.
        setSelectedActionPosition(selectedTimezoneIndex + 1);
    }


    public interface TimezoneListener {
        void onSelected(String zoneId);
    }

    /**
     * One zone as loaded: its id, the label from the XML, the system display name and its offset
     * in milliseconds at load time.
     */
    private class TimezoneEntry implements Comparable<TimezoneEntry> {
        public String id;
        public String displayName;
        public long offset;
        public String label;

        public TimezoneEntry(String id, String label, String displayName, long offset) {
            this.id = id;
            this.label = label;
            this.displayName = displayName;
            this.offset = offset;
        }

        @Override
        public int compareTo(TimezoneEntry another) {
            // Orders by offset; offsets a few hours apart in milliseconds, such as 10800000
            // against 0, leave a difference that fits easily in an int.
            return (int) (this.offset - another.offset);
        }
    }
}
