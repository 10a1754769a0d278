package y2;

import com.es.es_edu.entity.NewestFriendMsgEntity;
import com.es.es_edu.entity.msg.MessageEntity;
import com.es.es_edu.service.ContactChatService;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat replies, read by ContactChatService: the messages (own ones told apart by userId), the
 * newest message per friend, and the two head images. An unreadable reply gives an empty list
 * or "".
 */
public class MessageParser {

    public static List<MessageEntity> parseMessages(String userId, String json) {
        try {
            return ContactChatService.getChatList(userId, json);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static List<NewestFriendMsgEntity> parseNewestMessages(String json) {
        try {
            return ContactChatService.getNewestFrientMsg(json);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static String parseUserHeadImg(String json) {
        try {
            return ContactChatService.getSelfHeadImg(json);
        } catch (Exception e) {
            return "";
        }
    }

    public static String parseFriendPic(String json) {
        try {
            return ContactChatService.gefriendImgUrl(json);
        } catch (Exception e) {
            return "";
        }
    }
}
