/*
 * Checks the Friends tab's order and letter grouping directly, without logging in. ComparatorUser
 * sorts Friend objects, and MainFriendFragment.getLetter gives each friend its side-bar letter.
 */
package cn.quavero.cubinote.main;

import static org.junit.Assert.assertEquals;

import cn.quavero.cubinote.data.Friend;
import cn.quavero.cubinote.friend.ComparatorUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The Friends tab's order (ComparatorUser) and side-bar letters (MainFriendFragment.getLetter). */
@RunWith(RobolectricTestRunner.class)
public class FriendSortTest {

    private static Friend friend(String name) {
        Friend friend = new Friend();
        friend.setUserName(name);
        return friend;
    }

    @Test
    public void friendsSortByPinyinWhateverTheCase() {
        List<Friend> friends = new ArrayList<>();
        for (String name : new String[] {"zoe", "张伟", "Alice", "李明", "bob"}) {
            friends.add(friend(name));
        }
        Collections.sort(friends, new ComparatorUser());
        List<String> names = new ArrayList<>();
        for (Friend f : friends) {
            names.add(f.getUserName());
        }
        // Latin names sort regardless of case, so Alice comes before bob. Chinese names sort by
        // pinyin: 李明 as li and 张伟 as zhang, so both fall between bob and zoe, with zhang before
        // zoe.
        assertEquals(Arrays.asList("Alice", "bob", "李明", "张伟", "zoe"), names);
    }

    @Test
    public void aFriendFallsUnderTheFirstLetterOfTheNameOrElseHash() {
        assertEquals("Z", MainFriendFragment.getLetter(friend("张伟")));
        assertEquals("A", MainFriendFragment.getLetter(friend("alice")));
        assertEquals("#", MainFriendFragment.getLetter(friend("007")));
        // A Chinese name takes its pinyin initial and a lowercase initial is upper-cased. A
        // leading digit and a null name both fall under #.
        assertEquals("#", MainFriendFragment.getLetter(friend(null)));
    }
}
