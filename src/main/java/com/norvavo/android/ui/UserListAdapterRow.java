/*
 * Shows a user in a list row as a name and a round avatar. The constructor runs injection outside
 * layout edit mode, which is what can set avatarLoader. setUser shows the name and a default
 * avatar at once, then asks the loader for the avatar URL when there is one. The load callback
 * applies a bitmap only if it matches the avatar URL of the user now bound, so when a row is
 * reused for another user, a late result for the old one is ignored.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavo.android.R;
import com.norvavo.android.inject.Injector;
import com.norvavo.android.ui.image.ImageLoader;
import com.norvavo.android.user.User;

public class UserListAdapterRow extends LinearLayout implements ImageLoader.Callback {
    TextView nameView;
    RoundImageView avatarView;
    User user;

    ImageLoader avatarLoader;

    public UserListAdapterRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor injection is skipped, so avatarLoader stays null and setUser shows
        // only the default avatar.
        if (!isInEditMode()) {
            Injector.get().inject(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatarView = (RoundImageView) findViewById(R.id.applause_user_avatar);
        nameView = (TextView) findViewById(R.id.applause_user_name);
    }

    public void setUser(User user) {
        this.user = user;
        nameView.setText(user.getName());

        // Reset before each load so a reused row never keeps the previous user's picture while the
        // new one loads.
        avatarView.setImageResource(R.drawable.applause_avatar);

        if (user.getAvatarUrl() != null && avatarLoader != null) {
            avatarLoader.load(user.getAvatarUrl(), this);
        }
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String localFileName) {
        // The name handed back is compared with the current user's URL, so results for an earlier
        // user, and null bitmaps, leave the default avatar in place.
        if (bitmap != null && user.getAvatarUrl() != null && user.getAvatarUrl().equals(localFileName)) {
            avatarView.setImageBitmap(bitmap);
        }
    }
}
