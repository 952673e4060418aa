/*
 * Reads processes from gai_process using SkillService's table name, field list and row mapping.
 * Processes come back as skills, optionally filtered by blg, or as a bare Process holding only the
 * id found by number.
 */
package kd.ai.gai.core.service;

import java.util.List;

import kd.ai.gai.core.domain.dto.Process;
import kd.ai.gai.core.domain.vo.Skill;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ProcessService {

    public static List<Skill> getProcessListData(boolean byBlg, List<String> userBlgs) {
        // With byBlg false no filter is applied, and every process is returned.
        QFilter[] filters = byBlg ? new QFilter[]{new QFilter("blg", "in", userBlgs)} : null;
        return SkillService.toSkills(QueryServiceHelper.query(SkillService.PROCESS, SkillService.FIELDS, filters));
    }

    public static Process getProcessByNumber(String number) {
        // Only the id column is read, since the Process built below carries nothing else.
        DynamicObject row = QueryServiceHelper.queryOne(SkillService.PROCESS, "id", new QFilter[]{new QFilter("number", "=", number)});
        if (row == null) {
            return null;
        }
        Process process = new Process();
        process.setId(row.getLong("id"));
        return process;
    }
}
