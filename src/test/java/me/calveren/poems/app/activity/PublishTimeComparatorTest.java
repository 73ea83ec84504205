/*
 * Sorting with PublishTimeComparator puts later publish times first.
 */
package me.calveren.poems.app.activity;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import me.calveren.poems.app.model.Poem;

/** The date sort of a dated anthology's poems: newest first, equal times keep their order. */
public class PublishTimeComparatorTest {

    private static Poem poem(int contentId, long publishTime) {
        Poem poem = new Poem();
        poem.content_id = contentId;
        poem.publish_time = publishTime;
        return poem;
    }

    @Test
    public void newestFirstAndEqualTimesKeepTheirOrder() {
        // Times 100, 300, 100 and 200 sort to 300, 200, 100, 100, which is ids 2, 4, 1, 3.
        // Collections.sort is stable, so 1 stays before 3 only if the comparator treats equal
        // times as equal.
        List<Poem> poems = new ArrayList<>(Arrays.asList(poem(1, 100), poem(2, 300), poem(3, 100), poem(4, 200)));
        Collections.sort(poems, new PublishTimeComparator(null));
        List<Integer> order = new ArrayList<>();
        for (Poem poem : poems)
            order.add(poem.content_id);
        assertEquals(Arrays.asList(2, 4, 1, 3), order);
    }
}
