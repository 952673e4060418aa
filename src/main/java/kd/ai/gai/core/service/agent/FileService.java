/*
 * Loads the attachment records whose ids are in the given list from the gai_attachment entity in
 * one query, and maps each row's id, name, url and type onto an Attachment, returning them in
 * query order.
 */
package kd.ai.gai.core.service.agent;

import java.util.List;

import kd.ai.gai.core.domain.vo.Attachment;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FileService {

    public static List<Attachment> queryAttachmentList(List<String> fileIds) {
        // All ids go into a single "in" filter, so one query serves the whole list.
        QFilter[] filters = {new QFilter("id", "in", fileIds)};
        return QueryServiceHelper.query("gai_attachment", "id,name,url,type", filters).stream().map(row -> {
            Attachment attachment = new Attachment();
            attachment.setId(row.getLong("id"));
            attachment.setName(row.getString("name"));
            attachment.setUrl(row.getString("url"));
            attachment.setType(row.getString("type"));
            return attachment;
        }).toList();
    }
}
