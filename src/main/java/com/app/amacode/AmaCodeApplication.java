package com.app.amacode;

import android.app.Application;

import com.app.amacode.models.Bonus;
import com.app.amacode.models.BreakTimeSubscription;
import com.app.amacode.models.Deal;
import com.app.amacode.models.EasyCodeUserScores;
import com.app.amacode.models.EasyCodeWeeklyWinners;
import com.app.amacode.models.EasyWinnersPrices;
import com.app.amacode.models.Friends;
import com.app.amacode.models.GiftCode;
import com.app.amacode.models.PostLikes;
import com.app.amacode.models.Posts;
import com.app.amacode.models.UsersDealsClicks;
import com.app.amacode.models.UsersPointsVIPCode;
import com.app.amacode.models.VIPCodeWeeklyWinner;
import com.app.amacode.models.WeeklyPrices;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

/**
 * The app's Application: registers the Parse model classes and connects to the Parse server
 * named in the string resources, with the local datastore on, and registers this device's
 * installation for pushes.
 */
public class AmaCodeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        ParseObject.registerSubclass(Deal.class);
        ParseObject.registerSubclass(UsersDealsClicks.class);
        ParseObject.registerSubclass(EasyCodeUserScores.class);
        ParseObject.registerSubclass(EasyCodeWeeklyWinners.class);
        ParseObject.registerSubclass(EasyWinnersPrices.class);
        ParseObject.registerSubclass(Bonus.class);
        ParseObject.registerSubclass(GiftCode.class);
        ParseObject.registerSubclass(UsersPointsVIPCode.class);
        ParseObject.registerSubclass(VIPCodeWeeklyWinner.class);
        ParseObject.registerSubclass(WeeklyPrices.class);
        ParseObject.registerSubclass(BreakTimeSubscription.class);
        ParseObject.registerSubclass(Friends.class);
        ParseObject.registerSubclass(Posts.class);
        ParseObject.registerSubclass(PostLikes.class);

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
        // LoginSignUpActivity ties it to the user who logs in, so that the user's pushes reach this device.
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }
}
