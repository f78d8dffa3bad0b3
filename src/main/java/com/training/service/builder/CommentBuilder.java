/*
 * Builds a Comment from JSON, parsing its date with the shared JsonParser.sdf format and turning
 * the optional vip and is_my flags into booleans.
 */
package com.training.service.builder;

import com.training.model.app.Comment;
import com.training.utils.JsonParser;

import org.json.JSONObject;

public class CommentBuilder extends AbstractDataEntityBuilder<Comment> {

    public interface Field extends AbstractDataEntityBuilder.Field {
        String ID = "id";
        String AUTHOR = "author";
        String DATE = "date";
        String CONTENT = "content";
        String AID = "aid";
        String VIP = "vip";
        String MY = "is_my";
        String PHOTO = "photo";
    }

    @Override
    public Comment build(JSONObject json) throws Exception {
        Comment comment = new Comment();
        comment.setId(json.getInt(Field.ID));
        comment.setAuthor(json.getString(Field.AUTHOR));
        // The date string must match JsonParser.sdf, or parse throws a ParseException and no
        // comment is built.
        comment.setDate(JsonParser.sdf.parse(json.getString(Field.DATE)));
        comment.setContent(json.getString(Field.CONTENT));
        comment.setAid(json.getInt(Field.AID));
        boolean isVip = false;
        // A vip that is absent or null stays false; otherwise only 1 sets it.
        if (!json.isNull(Field.VIP)) {
            if (json.getInt(Field.VIP) == 1) {
                isVip = true;
            }
        }
        comment.setIsVip(isVip);

        boolean isMy = false;
        // is_my is read as a boolean, so an absent or null key means the comment is not the user's
        // own.
        if (!json.isNull(Field.MY)) {
            isMy = json.getBoolean(Field.MY);
        }
        comment.setMy(isMy);
        comment.setPhotoThumb(json.getString(Field.PHOTO));
        return comment;
    }
}
