// Stand-in for the product's cloud server, which is outside the app and commands the printers:
// the operations of the main screen (deleting a friend, feedback and its record page).
package standin.cloud;

import com.google.gson.JsonObject;

/**
 * The main screen's operations: DeleteFriend (Friends tab), GetUserFeedback (the feedback the
 * app sends from Settings) and the feedback record page that the app shows in a web view.
 */
public class MainOps implements CloudServer.Area {

    private Store store;

    @Override
    public void register(CloudServer server) {
        store = server.store();
        server.soap("DeleteFriend", this::deleteFriend);
        server.soap("GetUserFeedback", this::getUserFeedback);
        server.page("/app/html/feedbackRecord.html", this::feedbackRecord);
    }

    /** userId, friendUserId: the two are no longer friends; code 1, or 0 when they were not. */
    private JsonObject deleteFriend(CloudServer.Call call) {
        Store.User user = store.user(AccountOps.number(call.in, "userId"));
        Store.User friend = store.user(AccountOps.number(call.in, "friendUserId"));
        if (user == null || friend == null || !user.friends.containsKey(friend.userId)) {
            return AccountOps.code(0);
        }
        user.friends.remove(friend.userId);
        friend.friends.remove(user.userId);
        return AccountOps.code(1);
    }

    /**
     * userCode (the user's id), guguNumber, feedbackContent, mobile (the contact address),
     * softwareVersion: keeps the feedback; code 1, or 0 for an unknown user or no content.
     */
    private JsonObject getUserFeedback(CloudServer.Call call) {
        Store.User user = store.userByGgNumber(AccountOps.text(call.in, "guguNumber"));
        String content = AccountOps.text(call.in, "feedbackContent");
        if (user == null || content == null || content.isEmpty()) {
            return AccountOps.code(0);
        }
        Store.Feedback feedback = new Store.Feedback();
        feedback.userId = user.userId;
        feedback.content = content;
        feedback.contact = AccountOps.text(call.in, "mobile");
        feedback.softwareVersion = AccountOps.text(call.in, "softwareVersion");
        store.feedbacks.add(feedback);
        return AccountOps.code(1);
    }

    /** guguNumber: the user's feedback, one a line; the replies to it count as read. */
    private String feedbackRecord(CloudServer.Call call) {
        Store.User user = store.userByGgNumber(call.query.get("guguNumber"));
        if (user == null) {
            return "";
        }
        user.feedbackUnread = false;
        StringBuilder page = new StringBuilder();
        for (Store.Feedback feedback : store.feedbacks) {
            if (feedback.userId == user.userId) {
                page.append(feedback.content).append('\n');
            }
        }
        return page.toString();
    }
}
