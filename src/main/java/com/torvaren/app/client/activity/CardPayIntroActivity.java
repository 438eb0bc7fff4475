/*
 * Shows a card-payment introduction as a series of layout slides on the AppIntro base. It applies
 * the app locale and logs one analytics event on first creation. Skip and Done both close the
 * screen after the base handling runs.
 */
package com.torvaren.app.client.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.github.paolorotolo.appintro.AppIntro;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.fragment.LayoutFragment;
import com.torvaren.jto.R;

public class CardPayIntroActivity extends AppIntro
{
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      RutaxiOnlineApplication.getInstance().applyLocale(this);

      // Add the slide fragments
      addSlide(LayoutFragment.newInstance(R.layout.fragment_card_pay_intro_slide_01));
      // Each slide is a LayoutFragment that inflates one layout; they appear in the order they are
      // added.
      addSlide(LayoutFragment.newInstance(R.layout.fragment_card_pay_intro_slide_03));
      addSlide(LayoutFragment.newInstance(R.layout.fragment_card_pay_intro_slide_04));
      addSlide(LayoutFragment.newInstance(R.layout.fragment_card_pay_intro_slide_05));
      addSlide(LayoutFragment.newInstance(R.layout.fragment_card_pay_intro_slide_06));
      addSlide(LayoutFragment.newInstance(R.layout.fragment_card_pay_intro_slide_07));

      // Colors
      setBarColor(Color.parseColor("#0095D4"));
      setSeparatorColor(Color.parseColor("#2196F3"));
      // Enables the skip button, whose press reaches onSkipPressed below.
      showSkipButton(true);
      setProgressButtonEnabled(true);
      
      // Skipped on recreation so each opening is counted once.
      if(savedInstanceState == null)
      {
        FlurryAgent.logEvent("Open_CardPayIntroActivity");
      }
   }
   
   @Override
   public void onSkipPressed(Fragment currentFragment)
   {
      super.onSkipPressed(currentFragment);
      // Close the intro.
      finish();
   }

   @Override
   public void onDonePressed(Fragment currentFragment)
   {
      // Ends the intro the same way as onSkipPressed: base handling first, then finish.
      super.onDonePressed(currentFragment);
      // Close the intro.
      finish();
   }
   
   /**
    * Adds nothing to the base behaviour.
    */
   @Override
   public void onSlideChanged(Fragment oldFragment, Fragment newFragment) 
   {
      super.onSlideChanged(oldFragment, newFragment);
   }

}
