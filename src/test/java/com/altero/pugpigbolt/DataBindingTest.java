/*
 * Checks the generated data-binding mapper against the app's layout resources. Each layout the
 * mapper knows must inflate to a binding class named after it, and orientation and width variants
 * must pick their own binding. Lookups with a missing or mismatched root tag must fail.
 */
package com.altero.pugpigbolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class DataBindingTest extends AppTestCase {
    private final DataBinderMapperImpl mapper = new DataBinderMapperImpl();

    private ViewDataBinding inflate(int layoutId) {
        // an activity's inflater, which knows the fragment that activity_tabcontainer holds
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        return DataBindingUtil.inflate(activity.getLayoutInflater(), layoutId, null, false);
    }

    @Test
    public void everyLayoutOfTheMapperInflatesToItsBinding() throws Exception {
        int layouts = 0;
        for (Field field : R.layout.class.getFields()) {
            // The mapper returns 0 for a tag it does not know, which is how layouts from libraries
            // are told apart.
            if (mapper.getLayoutId("layout/" + field.getName() + "_0") == 0) {
                continue; // a library's layout
            }
            StringBuilder expected = new StringBuilder();
            // Turns the snake-case resource name into a class name. For example,
            // activity_subscribe becomes ActivitySubscribe, so the expected class is
            // ActivitySubscribeBindingImpl.
            for (String word : field.getName().split("_")) {
                expected.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            assertEquals(expected + "BindingImpl", inflate(field.getInt(null)).getClass().getSimpleName());
            assertEquals(field.getInt(null), mapper.getLayoutId("layout/" + field.getName() + "_0"));
            layouts++;
        }
        // A fixed count, so a layout that drops out of the mapper fails the test instead of being
        // quietly skipped by the loop.
        assertEquals(31, layouts);
        // Binding variable ids: 0 is the catch-all, 1 is theme, and ids beyond those map to null.
        assertEquals("_all", mapper.convertBrIdToString(0));
        assertEquals("theme", mapper.convertBrIdToString(1));
        assertNull(mapper.convertBrIdToString(2));
        assertEquals(0, mapper.getLayoutId("layout/unknown_0"));
    }

    @Test
    public void subscribeVariantsFollowTheConfiguration() {
        RuntimeEnvironment.setQualifiers("land");
        assertEquals("ActivitySubscribeBindingLandImpl", inflate(R.layout.activity_subscribe).getClass().getSimpleName());
        // Portrait with a 600dp smallest width leaves the land variant and picks the sw600dp one.
        // Both variant tags still resolve to the base layout's id.
        RuntimeEnvironment.setQualifiers("sw600dp-port");
        assertEquals("ActivitySubscribeBindingSw600dpImpl", inflate(R.layout.activity_subscribe).getClass().getSimpleName());
        assertEquals(R.layout.activity_subscribe, mapper.getLayoutId("layout-sw600dp/activity_subscribe_0"));
        assertEquals(R.layout.activity_subscribe, mapper.getLayoutId("layout-land/activity_subscribe_0"));
    }

    @Test
    public void rootTagsAreChecked() {
        View untagged = new FrameLayout(app);
        // A root view with no tag is rejected, and one tagged for a different layout is rejected
        // as an illegal argument. A layout id the mapper does not know gives null even though the
        // view carries a tag.
        assertThrows(RuntimeException.class, () -> mapper.getDataBinder(null, untagged, R.layout.activity_auth));
        untagged.setTag("layout/activity_content_0");
        assertThrows(IllegalArgumentException.class, () -> mapper.getDataBinder(null, untagged, R.layout.activity_auth));
        assertNull(mapper.getDataBinder(null, untagged, android.R.layout.simple_list_item_1));
    }
}
