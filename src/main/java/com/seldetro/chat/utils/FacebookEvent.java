/*
 * Sends custom events and purchase amounts to the Facebook App Events logger through one shared
 * instance; each call builds a logger from the app instance and prints any exception instead of
 * rethrowing it.
 */
package com.seldetro.chat.utils;

import android.os.Bundle;

import com.seldetro.chat.App;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public final class FacebookEvent {

    public static final FacebookEvent INSTANCE = new FacebookEvent();

    private FacebookEvent(){

    }

    public final void logEvent(String eventsName, Bundle bundle){
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(App.Companion.getInstance());
            logger.logEvent(eventsName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records a purchase with logPurchase rather than a named event.
     */
    public final void logEvent(BigDecimal amount, Currency currency){
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(App.Companion.getInstance());
            logger.logPurchase(amount, currency);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
