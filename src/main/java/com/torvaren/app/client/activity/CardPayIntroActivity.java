package com.torvaren.app.client.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.fragment.LayoutFragment;
import com.torvaren.jto.R;

public class CardPayIntroActivity extends com.github.paolorotolo.appintro.a_2
{
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      RutaxiOnlineApplication.getInstance().applyLocale(this);

      // Add the slide fragments
      c(LayoutFragment.newInstance(R.layout.fragment_card_pay_intro_slide_01));
      // Slides appear in the order they are added.
      c(LayoutFragment.newInstance(R.layout.fragment_card_pay_intro_slide_03));
      c(LayoutFragment.newInstance(R.layout.fragment_card_pay_intro_slide_04));
      c(LayoutFragment.newInstance(R.layout.fragment_card_pay_intro_slide_05));
      c(LayoutFragment.newInstance(R.layout.fragment_card_pay_intro_slide_06));
      c(LayoutFragment.newInstance(R.layout.fragment_card_pay_intro_slide_07));

      // Colors
      c(Color.parseColor("#0095D4"));
      d(Color.parseColor("#2196F3"));
      b(true);
      c(true);
      
      if(savedInstanceState == null)
      {
        // Logged once per launch, not again on recreation.
        FlurryAgent.logEvent("Open_CardPayIntroActivity");
      }
   }
   
   @Override
   public void b(Fragment currentFragment)
   {
      // The base handling runs first, then the intro closes.
      super.b(currentFragment);
      // Close the intro.
      finish();
   }

   @Override
   public void d(Fragment currentFragment)
   {
      // Ends the intro the same way as b(Fragment): base handling first, then finish.
      super.d(currentFragment);
      // Close the intro.
      finish();
   }
   
   @Override
   public void a(Fragment oldFragment, Fragment newFragment) 
   {
      // Only delegates to the base class.
      super.a(oldFragment, newFragment);
   }

}
