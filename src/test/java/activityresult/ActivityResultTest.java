/*
 * Checks under Robolectric that ActivityResult survives a Parcel round trip with its result code
 * and Intent, including a null Intent. It also checks that result codes print by name or as a
 * number, both alone and inside toString.
 */
package activityresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultTest {

    private static ActivityResult roundTrip(ActivityResult result) {
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // The read position must be rewound to 0; otherwise createFromParcel would start reading
        // at the end of the written data.
        parcel.setDataPosition(0);
        return ActivityResult.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void parcelRoundTripKeepsTheCodeAndTheData() {
        ActivityResult back = roundTrip(new ActivityResult(Activity.RESULT_OK, new Intent("done").putExtra("n", 7)));
        assertEquals(Activity.RESULT_OK, back.getResultCode());
        assertEquals("done", back.getData().getAction());
        assertEquals(7, back.getData().getIntExtra("n", 0));

        // A code with no named constant and no data: the null Intent must come back as null, not
        // as an empty Intent.
        back = roundTrip(new ActivityResult(5, null));
        assertEquals(5, back.getResultCode());
        assertNull(back.getData());
    }

    @Test
    public void codesAreNamedAndShown() {
        assertEquals("RESULT_OK", ActivityResult.resultCodeToString(Activity.RESULT_OK));
        assertEquals("RESULT_CANCELED", ActivityResult.resultCodeToString(Activity.RESULT_CANCELED));
        // Codes other than the two named ones fall back to their decimal text.
        assertEquals("5", ActivityResult.resultCodeToString(5));
        assertEquals("ActivityResult{resultCode=RESULT_CANCELED, data=null}",
                new ActivityResult(Activity.RESULT_CANCELED, null).toString());
    }
}
