/*
 * Wraps an activity's result code and optional Intent as an immutable value that can travel
 * through a Parcel. writeToParcel writes the code, then a 0/1 presence flag, then the Intent's
 * contents only when the flag is 1, and the Parcel constructor reads back in exactly that order,
 * so the two must be changed together. toString shows the code through resultCodeToString.
 */
package activityresult;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * ActivityResult is an immutable type to encapsulate the result of an requested
 * action.
 */
public final class ActivityResult implements Parcelable {

    /**
     * The Android Parcelable machinery uses this to rebuild instances, handing the Parcel to the
     * package-private constructor that mirrors writeToParcel.
     */
    public static final Creator<ActivityResult> CREATOR =
            new Creator<ActivityResult>() {
                @Override
                public ActivityResult createFromParcel(@NonNull Parcel parcel) {
                    return new ActivityResult(parcel);
                }

                @NonNull
                @Override
                public ActivityResult[] newArray(int size) {
                    return new ActivityResult[size];
                }
            };

    /**
     * The result code.
     */
    private final int resultCode;
    /**
     * Optional data returned with the result.
     */
    private final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    ActivityResult(@NonNull Parcel parcel) {
        resultCode = parcel.readInt();
        // A flag of 0 means data was null when written; any other value means the Intent's
        // contents follow at the current position.
        data = parcel.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(parcel);
    }

    /**
     * Only the two standard Activity codes get names; any other code falls through to its decimal
     * text, e.g. 42 gives "42".
     */
    public static String resultCodeToString(int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                return "RESULT_OK";
            case Activity.RESULT_CANCELED:
                return "RESULT_CANCELED";
        }

        return String.valueOf(resultCode);
    }

    public Intent getData() {
        return data;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ActivityResult{" +
                "resultCode=" + ActivityResult.resultCodeToString(resultCode) +
                ", data=" + data +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(resultCode);
        // Without this flag the reader could not tell a null Intent from one whose contents
        // follow.
        parcel.writeInt(data == null ? 0 : 1);
        if (data != null) {
            data.writeToParcel(parcel, flags);
        }
    }
}
