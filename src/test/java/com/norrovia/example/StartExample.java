/*
 * A single Robolectric test that does only Unity's part of start-up. It starts GameServer, sets up
 * NorroviaMainActivity, binds and initialises the A980x, Yl and Nutaku SDK objects, then prints
 * what Unity received. Each object answers its init to the game-object name it was bound to.
 */
package com.norrovia.example;

import com.norrovia.a980x.A980xSDK;
import com.norrovia.nutaku.NutakuSDKExtension;
import com.norrovia.plugin.NorroviaMainActivity;
import com.norrovia.ylgame.YlGameSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;
import testsupport.Host;

/**
 * The start example (README): does Unity's part and no more, with Robolectric as the Android host
 * and the game-server stand-in on loopback, and prints every message Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        GameServer.start();
        NorroviaMainActivity activity = Robolectric.buildActivity(NorroviaMainActivity.class).setup().get();

        A980xSDK a980x = new A980xSDK();
        a980x.BindGameObject("A980xSDK");
        a980x.init("OnInit");

        YlGameSDK yl = new YlGameSDK();
        yl.BindGameObject("YlGameSDK");
        yl.init("OnInit", "10000", "yl-demo-key");
        // yl.init starts an activity from the main activity; launchNext takes it and brings it up.
        Host.launchNext(activity);

        NutakuSDKExtension nutaku = NutakuSDKExtension.getInstance();
        nutaku.BindGameObject("NutakuSDK");
        nutaku.initialize("OnInit", "nutaku_config");

        // Some answers arrive asynchronously, so this waits for at least the three OnInit answers;
        // any further messages are printed as well.
        Host.await(() -> UnityPlayer.getMessages().size() >= 3);
        for (String[] message : UnityPlayer.getMessages()) {
            System.out.println("Unity <- " + message[0] + "." + message[1] + "(" + message[2] + ")");
        }
    }
}
