/*
 * Maps the app's data-binding layouts to the binding classes that wrap their inflated views, and
 * maps binding tags and variable ids back to layout ids and names. A layout resource id is first
 * turned into a small positive internal code through a sparse lookup table. A switch on that code
 * then checks the string tag on the view against the tag or tags expected for that layout and
 * builds the matching binding. Two nested holder classes hold the reverse tables: tag to layout
 * id, and variable id to name. The library's base-adapter mapper is returned as a dependency, so
 * it takes part in lookups alongside this one.
 */
package com.altero.pugpigbolt;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.databinding.ActivityAnalyticsConsentBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityAudioPlayerBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityAuthBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityContentBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityCustomSettingsBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityExternalTabBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityImageGalleryBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityOnboardingBindingImpl;
import com.altero.pugpigbolt.databinding.ActivitySavedTimelineBindingImpl;
import com.altero.pugpigbolt.databinding.ActivitySubSettingBindingImpl;
import com.altero.pugpigbolt.databinding.ActivitySubscribeBindingImpl;
import com.altero.pugpigbolt.databinding.ActivitySubscribeBindingLandImpl;
import com.altero.pugpigbolt.databinding.ActivitySubscribeBindingSw600dpImpl;
import com.altero.pugpigbolt.databinding.ActivityTabcontainerBindingImpl;
import com.altero.pugpigbolt.databinding.ActivityWebContentBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentAudioActionsBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentAudioPlayerBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentContentBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentGalleryImageBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentMeteredPaywallBannerBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentMiniAudioPlayerBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentOnboardingBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentPaywallBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentStorefrontgroupBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentTimelinegroupBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentWebviewBindingImpl;
import com.altero.pugpigbolt.databinding.ViewAudioControlsBindingImpl;
import com.altero.pugpigbolt.databinding.ViewAudioEmptyQueueBindingImpl;
import com.altero.pugpigbolt.databinding.ViewAudioHeaderHistoryBindingImpl;
import com.altero.pugpigbolt.databinding.ViewAudioHeaderQueueBindingImpl;
import com.altero.pugpigbolt.databinding.ViewAudioItemBindingImpl;
import com.altero.pugpigbolt.databinding.ViewAudioNowPlayingBindingImpl;
import com.altero.pugpigbolt.databinding.ViewSettingsBannerBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as a DataBinderMapper, so the binding runtime asks it for bindings by layout id and
 * tag. Its state is static tables that are filled once and only read after that, so instances hold
 * no state of their own.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal codes run from 1 to 31, each used once. They must stay positive because a zero from
   * the lookup means the layout is not handled here. Declaration order does not matter:
   * activity_sub_setting takes 10 and activity_subscribe takes 11 even though they appear in the
   * other order.
   */
  private static final int LAYOUT_ACTIVITYANALYTICSCONSENT = 1;

  private static final int LAYOUT_ACTIVITYAUDIOPLAYER = 2;

  private static final int LAYOUT_ACTIVITYAUTH = 3;

  private static final int LAYOUT_ACTIVITYCONTENT = 4;

  private static final int LAYOUT_ACTIVITYCUSTOMSETTINGS = 5;

  private static final int LAYOUT_ACTIVITYEXTERNALTAB = 6;

  private static final int LAYOUT_ACTIVITYIMAGEGALLERY = 7;

  private static final int LAYOUT_ACTIVITYONBOARDING = 8;

  private static final int LAYOUT_ACTIVITYSAVEDTIMELINE = 9;

  private static final int LAYOUT_ACTIVITYSUBSCRIBE = 11;

  private static final int LAYOUT_ACTIVITYSUBSETTING = 10;

  private static final int LAYOUT_ACTIVITYTABCONTAINER = 12;

  private static final int LAYOUT_ACTIVITYWEBCONTENT = 13;

  private static final int LAYOUT_FRAGMENTAUDIOACTIONS = 14;

  private static final int LAYOUT_FRAGMENTAUDIOPLAYER = 15;

  private static final int LAYOUT_FRAGMENTCONTENT = 16;

  private static final int LAYOUT_FRAGMENTGALLERYIMAGE = 17;

  private static final int LAYOUT_FRAGMENTMETEREDPAYWALLBANNER = 18;

  private static final int LAYOUT_FRAGMENTMINIAUDIOPLAYER = 19;

  private static final int LAYOUT_FRAGMENTONBOARDING = 20;

  private static final int LAYOUT_FRAGMENTPAYWALL = 21;

  private static final int LAYOUT_FRAGMENTSTOREFRONTGROUP = 22;

  private static final int LAYOUT_FRAGMENTTIMELINEGROUP = 23;

  private static final int LAYOUT_FRAGMENTWEBVIEW = 24;

  private static final int LAYOUT_VIEWAUDIOCONTROLS = 25;

  private static final int LAYOUT_VIEWAUDIOEMPTYQUEUE = 26;

  private static final int LAYOUT_VIEWAUDIOHEADERHISTORY = 27;

  private static final int LAYOUT_VIEWAUDIOHEADERQUEUE = 28;

  private static final int LAYOUT_VIEWAUDIOITEM = 29;

  private static final int LAYOUT_VIEWAUDIONOWPLAYING = 30;

  private static final int LAYOUT_VIEWSETTINGSBANNER = 31;

  /**
   * Keys are R.layout resource ids and values are the internal codes above. It is sized for its 31
   * entries. SparseIntArray.get returns 0 for a missing key, and getDataBinder treats that 0 as
   * "not a layout of this module".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(31);

  static {
    // Each layout needs one entry here and a matching case in the getDataBinder switch. A layout
    // missing from this table makes getDataBinder return null without ever reaching its case.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_analytics_consent, LAYOUT_ACTIVITYANALYTICSCONSENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_audio_player, LAYOUT_ACTIVITYAUDIOPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_auth, LAYOUT_ACTIVITYAUTH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_content, LAYOUT_ACTIVITYCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_custom_settings, LAYOUT_ACTIVITYCUSTOMSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_external_tab, LAYOUT_ACTIVITYEXTERNALTAB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_image_gallery, LAYOUT_ACTIVITYIMAGEGALLERY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_onboarding, LAYOUT_ACTIVITYONBOARDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_saved_timeline, LAYOUT_ACTIVITYSAVEDTIMELINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sub_setting, LAYOUT_ACTIVITYSUBSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_subscribe, LAYOUT_ACTIVITYSUBSCRIBE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tabcontainer, LAYOUT_ACTIVITYTABCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_web_content, LAYOUT_ACTIVITYWEBCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_audio_actions, LAYOUT_FRAGMENTAUDIOACTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_audio_player, LAYOUT_FRAGMENTAUDIOPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_content, LAYOUT_FRAGMENTCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_gallery_image, LAYOUT_FRAGMENTGALLERYIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_metered_paywall_banner, LAYOUT_FRAGMENTMETEREDPAYWALLBANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_mini_audio_player, LAYOUT_FRAGMENTMINIAUDIOPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding, LAYOUT_FRAGMENTONBOARDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_paywall, LAYOUT_FRAGMENTPAYWALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_storefrontgroup, LAYOUT_FRAGMENTSTOREFRONTGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_timelinegroup, LAYOUT_FRAGMENTTIMELINEGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_webview, LAYOUT_FRAGMENTWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_audio_controls, LAYOUT_VIEWAUDIOCONTROLS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_audio_empty_queue, LAYOUT_VIEWAUDIOEMPTYQUEUE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_audio_header_history, LAYOUT_VIEWAUDIOHEADERHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_audio_header_queue, LAYOUT_VIEWAUDIOHEADERQUEUE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_audio_item, LAYOUT_VIEWAUDIOITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_audio_now_playing, LAYOUT_VIEWAUDIONOWPLAYING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_settings_banner, LAYOUT_VIEWSETTINGSBANNER);
  }

  /**
   * Builds the binding for a single root view. It turns layoutId into an internal code, checks the
   * view's tag, and returns the binding class whose tag matches. It returns null when layoutId is
   * not in the table, and throws when the layout is known but the tag is null or does not match.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.activity_auth gives 3. A resource id that was never put into the table
    // gives 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A known layout always maps to a value of 1 or more, so 0 skips the whole block and falls
    // through to the final null.
    if(localizedLayoutId > 0) {
      // The tag stored on the root view tells apart resource-folder variants of the same layout,
      // so it has to be read before a binding class can be chosen.
      final Object tag = view.getTag();
      // A view of a known layout with no tag is a hard error and does not fall back to null,
      // because no variant could be chosen for it.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case either returns a binding or throws. Cases do not fall through, so a known code
      // never reaches the final return null.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYANALYTICSCONSENT: {
          if ("layout/activity_analytics_consent_0".equals(tag)) {
            return new ActivityAnalyticsConsentBindingImpl(component, view);
          }
          // A tag from some other layout or variant, for example "layout/activity_auth_1" here,
          // raises IllegalArgumentException with the tag in the message. It does not fall back to
          // a default binding.
          throw new IllegalArgumentException("The tag for activity_analytics_consent is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAUDIOPLAYER: {
          if ("layout/activity_audio_player_0".equals(tag)) {
            return new ActivityAudioPlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_audio_player is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAUTH: {
          if ("layout/activity_auth_0".equals(tag)) {
            return new ActivityAuthBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_auth is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCONTENT: {
          if ("layout/activity_content_0".equals(tag)) {
            return new ActivityContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_content is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCUSTOMSETTINGS: {
          if ("layout/activity_custom_settings_0".equals(tag)) {
            return new ActivityCustomSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_custom_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEXTERNALTAB: {
          if ("layout/activity_external_tab_0".equals(tag)) {
            return new ActivityExternalTabBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_external_tab is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYIMAGEGALLERY: {
          if ("layout/activity_image_gallery_0".equals(tag)) {
            return new ActivityImageGalleryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_image_gallery is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYONBOARDING: {
          if ("layout/activity_onboarding_0".equals(tag)) {
            return new ActivityOnboardingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_onboarding is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSAVEDTIMELINE: {
          if ("layout/activity_saved_timeline_0".equals(tag)) {
            return new ActivitySavedTimelineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_saved_timeline is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSUBSETTING: {
          if ("layout/activity_sub_setting_0".equals(tag)) {
            return new ActivitySubSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sub_setting is invalid. Received: " + tag);
        }
        // activity_subscribe is the only layout here with several variants. All three variants
        // share one resource id and one internal code, 11, and differ only by tag.
        case  LAYOUT_ACTIVITYSUBSCRIBE: {
          // Example: a view inflated from the landscape folder carries
          // "layout-land/activity_subscribe_0" and gets the landscape binding. The default
          // "layout/" tag reaches the next check instead.
          if ("layout-land/activity_subscribe_0".equals(tag)) {
            return new ActivitySubscribeBindingLandImpl(component, view);
          }
          // The default folder variant. Each of the three checks compares the whole tag with
          // equals, so the order of the checks does not change which tag matches which class.
          if ("layout/activity_subscribe_0".equals(tag)) {
            return new ActivitySubscribeBindingImpl(component, view);
          }
          // The variant for screens whose smallest width is at least 600dp. Its tag must carry the
          // "layout-sw600dp/" prefix exactly.
          if ("layout-sw600dp/activity_subscribe_0".equals(tag)) {
            return new ActivitySubscribeBindingSw600dpImpl(component, view);
          }
          // Only the three tags above are accepted. Any other tag, including a different folder
          // qualifier, throws here.
          throw new IllegalArgumentException("The tag for activity_subscribe is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTABCONTAINER: {
          if ("layout/activity_tabcontainer_0".equals(tag)) {
            return new ActivityTabcontainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tabcontainer is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBCONTENT: {
          if ("layout/activity_web_content_0".equals(tag)) {
            return new ActivityWebContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_web_content is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAUDIOACTIONS: {
          if ("layout/fragment_audio_actions_0".equals(tag)) {
            return new FragmentAudioActionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_audio_actions is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAUDIOPLAYER: {
          if ("layout/fragment_audio_player_0".equals(tag)) {
            return new FragmentAudioPlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_audio_player is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTENT: {
          if ("layout/fragment_content_0".equals(tag)) {
            return new FragmentContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_content is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGALLERYIMAGE: {
          if ("layout/fragment_gallery_image_0".equals(tag)) {
            return new FragmentGalleryImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_gallery_image is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMETEREDPAYWALLBANNER: {
          if ("layout/fragment_metered_paywall_banner_0".equals(tag)) {
            return new FragmentMeteredPaywallBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_metered_paywall_banner is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMINIAUDIOPLAYER: {
          if ("layout/fragment_mini_audio_player_0".equals(tag)) {
            return new FragmentMiniAudioPlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_mini_audio_player is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDING: {
          if ("layout/fragment_onboarding_0".equals(tag)) {
            return new FragmentOnboardingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPAYWALL: {
          if ("layout/fragment_paywall_0".equals(tag)) {
            return new FragmentPaywallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_paywall is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTOREFRONTGROUP: {
          if ("layout/fragment_storefrontgroup_0".equals(tag)) {
            return new FragmentStorefrontgroupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_storefrontgroup is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTIMELINEGROUP: {
          if ("layout/fragment_timelinegroup_0".equals(tag)) {
            return new FragmentTimelinegroupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_timelinegroup is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWEBVIEW: {
          if ("layout/fragment_webview_0".equals(tag)) {
            return new FragmentWebviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_webview is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWAUDIOCONTROLS: {
          if ("layout/view_audio_controls_0".equals(tag)) {
            return new ViewAudioControlsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_audio_controls is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWAUDIOEMPTYQUEUE: {
          if ("layout/view_audio_empty_queue_0".equals(tag)) {
            return new ViewAudioEmptyQueueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_audio_empty_queue is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWAUDIOHEADERHISTORY: {
          if ("layout/view_audio_header_history_0".equals(tag)) {
            return new ViewAudioHeaderHistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_audio_header_history is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWAUDIOHEADERQUEUE: {
          if ("layout/view_audio_header_queue_0".equals(tag)) {
            return new ViewAudioHeaderQueueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_audio_header_queue is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWAUDIOITEM: {
          if ("layout/view_audio_item_0".equals(tag)) {
            return new ViewAudioItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_audio_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWAUDIONOWPLAYING: {
          if ("layout/view_audio_now_playing_0".equals(tag)) {
            return new ViewAudioNowPlayingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_audio_now_playing is invalid. Received: " + tag);
        }
        // The last layout in the table, with code 31. A new layout would need a new constant, a
        // table entry and a case like this one.
        case  LAYOUT_VIEWSETTINGSBANNER: {
          if ("layout/view_settings_banner_0".equals(tag)) {
            return new ViewSettingsBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_settings_banner is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in the lookup table. Returning null here, instead of
    // throwing, means this mapper did not handle the layout.
    return null;
  }

  /**
   * The variant for a layout whose root is several views. No layout in this table has a case here,
   * so it never builds a binding and always ends by returning null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is never read out of
    // bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same table as the single-view method. A zero result again means the layout is not
    // handled here.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. For a known layout a missing tag still throws
      // RuntimeException, the same as in the single-view method.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here. This covers an unknown layout, and a known layout
    // whose first view has a tag.
    return null;
  }

  /**
   * Reverse lookup from a binding tag string to its R.layout id. It returns 0 both for a null tag
   * and for a tag that is not registered. Example: "layout-sw600dp/activity_subscribe_0" resolves
   * to the same id as "layout/activity_subscribe_0".
   */
  @Override
  public int getLayoutId(String tag) {
    // The null check comes first so that get is never called with a null key. It also gives a null
    // tag the same 0 result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // The first read of sKeys starts the holder class's static initializer, so the table is built
    // only when this method is first used.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only after the null check, which prevents a NullPointerException for
    // unknown tags.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the name for a binding variable id: 0 gives "_all" and 1 gives "theme". Any other id
   * gives null, since SparseArray.get returns null for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a new one-element list on each call. The only entry is the base-adapter mapper from
   * the androidx data binding library, so its bindings are found through this mapper's dependency
   * chain.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder for the variable-id-to-name table. As a nested static class it is initialized only when
   * convertBrIdToString first reads sKeys.
   */
  private static class InnerBrLookup {
    /**
     * Sized for its two entries. Keys are the variable ids that convertBrIdToString looks up.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Id 0, "_all", sits beside the one named variable, "theme", which is id 1.
      sKeys.put(0, "_all");
      sKeys.put(1, "theme");
    }
  }

  /**
   * Holder for the tag-to-layout table used by getLayoutId. It is built on first access, and
   * getDataBinder never reads it.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Holds 33 entries, not 31, because activity_subscribe has three tags that all map to one
     * layout id. Keys must match the tag strings checked in the getDataBinder switch exactly.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(33);

    static {
      // Each key follows the pattern folder, slash, layout name, then "_0", and maps to that
      // layout's R.layout id.
      sKeys.put("layout/activity_analytics_consent_0", com.altero.pugpigbolt.R.layout.activity_analytics_consent);
      sKeys.put("layout/activity_audio_player_0", com.altero.pugpigbolt.R.layout.activity_audio_player);
      sKeys.put("layout/activity_auth_0", com.altero.pugpigbolt.R.layout.activity_auth);
      sKeys.put("layout/activity_content_0", com.altero.pugpigbolt.R.layout.activity_content);
      sKeys.put("layout/activity_custom_settings_0", com.altero.pugpigbolt.R.layout.activity_custom_settings);
      sKeys.put("layout/activity_external_tab_0", com.altero.pugpigbolt.R.layout.activity_external_tab);
      sKeys.put("layout/activity_image_gallery_0", com.altero.pugpigbolt.R.layout.activity_image_gallery);
      sKeys.put("layout/activity_onboarding_0", com.altero.pugpigbolt.R.layout.activity_onboarding);
      sKeys.put("layout/activity_saved_timeline_0", com.altero.pugpigbolt.R.layout.activity_saved_timeline);
      sKeys.put("layout/activity_sub_setting_0", com.altero.pugpigbolt.R.layout.activity_sub_setting);
      // These three keys have different folder prefixes but the same value. Several tags can give
      // the same id, but an id cannot be turned back into one particular tag.
      sKeys.put("layout-land/activity_subscribe_0", com.altero.pugpigbolt.R.layout.activity_subscribe);
      sKeys.put("layout/activity_subscribe_0", com.altero.pugpigbolt.R.layout.activity_subscribe);
      sKeys.put("layout-sw600dp/activity_subscribe_0", com.altero.pugpigbolt.R.layout.activity_subscribe);
      sKeys.put("layout/activity_tabcontainer_0", com.altero.pugpigbolt.R.layout.activity_tabcontainer);
      sKeys.put("layout/activity_web_content_0", com.altero.pugpigbolt.R.layout.activity_web_content);
      sKeys.put("layout/fragment_audio_actions_0", com.altero.pugpigbolt.R.layout.fragment_audio_actions);
      sKeys.put("layout/fragment_audio_player_0", com.altero.pugpigbolt.R.layout.fragment_audio_player);
      sKeys.put("layout/fragment_content_0", com.altero.pugpigbolt.R.layout.fragment_content);
      sKeys.put("layout/fragment_gallery_image_0", com.altero.pugpigbolt.R.layout.fragment_gallery_image);
      sKeys.put("layout/fragment_metered_paywall_banner_0", com.altero.pugpigbolt.R.layout.fragment_metered_paywall_banner);
      sKeys.put("layout/fragment_mini_audio_player_0", com.altero.pugpigbolt.R.layout.fragment_mini_audio_player);
      sKeys.put("layout/fragment_onboarding_0", com.altero.pugpigbolt.R.layout.fragment_onboarding);
      sKeys.put("layout/fragment_paywall_0", com.altero.pugpigbolt.R.layout.fragment_paywall);
      sKeys.put("layout/fragment_storefrontgroup_0", com.altero.pugpigbolt.R.layout.fragment_storefrontgroup);
      sKeys.put("layout/fragment_timelinegroup_0", com.altero.pugpigbolt.R.layout.fragment_timelinegroup);
      sKeys.put("layout/fragment_webview_0", com.altero.pugpigbolt.R.layout.fragment_webview);
      sKeys.put("layout/view_audio_controls_0", com.altero.pugpigbolt.R.layout.view_audio_controls);
      sKeys.put("layout/view_audio_empty_queue_0", com.altero.pugpigbolt.R.layout.view_audio_empty_queue);
      sKeys.put("layout/view_audio_header_history_0", com.altero.pugpigbolt.R.layout.view_audio_header_history);
      sKeys.put("layout/view_audio_header_queue_0", com.altero.pugpigbolt.R.layout.view_audio_header_queue);
      sKeys.put("layout/view_audio_item_0", com.altero.pugpigbolt.R.layout.view_audio_item);
      sKeys.put("layout/view_audio_now_playing_0", com.altero.pugpigbolt.R.layout.view_audio_now_playing);
      // The last entry, for view_settings_banner. A tag added to the getDataBinder switch also
      // needs an entry here for getLayoutId to resolve it.
      sKeys.put("layout/view_settings_banner_0", com.altero.pugpigbolt.R.layout.view_settings_banner);
    }
  }
}
