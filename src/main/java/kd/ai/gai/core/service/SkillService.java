/*
 * Lists processes from gai_process as skills. It also holds the table name, field list and row
 * mapping that ProcessService uses.
 */
package kd.ai.gai.core.service;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import kd.ai.gai.core.domain.vo.Skill;
import kd.ai.gai.core.domain.vo.SuggestedAskData;
import kd.ai.gai.core.enuz.SkillSrcEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SkillService {
    static final String PROCESS = "gai_process";
    static final String FIELDS = "id,number,name,servicedes,suggestedasks,blg";

    public static List<Skill> getList(long assistantId, String skillId, List<String> blgs) {
        // The assistant and blg filters always apply.
        List<QFilter> filters = new ArrayList<>(List.of(new QFilter("assistant", "=", assistantId),
                new QFilter("blg", "in", blgs)));
        // A non-empty skillId narrows the result to that one process.
        if (StringUtils.isNotEmpty(skillId)) {
            filters.add(new QFilter("id", "=", skillId));
        }
        return toSkills(QueryServiceHelper.query(PROCESS, FIELDS, filters.toArray(new QFilter[0])));
    }

    static List<Skill> toSkills(List<DynamicObject> rows) {
        return rows.stream().map(row -> {
            Skill skill = new Skill();
            // The skill id is the process primary key as text, which the chat service parses back
            // to a long.
            skill.setId(String.valueOf(row.getPkValue()));
            skill.setNumber(row.getString("number"));
            skill.setName(row.getString("name"));
            // Every row becomes a system process skill.
            skill.setType(Skill.Type.PROCESS);
            skill.setSkillSrc(SkillSrcEnum.SYSTEM);
            skill.setServiceDes(row.getString("servicedes"));
            skill.setBlg(row.getString("blg"));
            String asks = row.getString("suggestedasks");
            // Suggested asks are parsed from JSON only when the column is not empty; otherwise
            // they stay unset.
            if (StringUtils.isNotEmpty(asks)) {
                skill.setSuggestedAsks(JSON.parseArray(asks, SuggestedAskData.class));
            }
            return skill;
        }).toList();
    }
}
