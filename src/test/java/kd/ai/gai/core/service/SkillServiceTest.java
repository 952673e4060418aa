/*
 * Saves two processes of one assistant in different business groups. Checks that skills and the
 * process list include only those in the requested group, and that suggested-ask file ids are
 * carried through.
 */
package kd.ai.gai.core.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import kd.ai.gai.core.domain.vo.Skill;
import kd.ai.gai.mservice.GaiServiceImplTest;
import org.junit.jupiter.api.Test;

class SkillServiceTest {

    @Test
    void skillsAndProcessesAreFilteredByGroup() {
        // Suggested asks are stored as a JSON string inside the process row.
        String asks = ",'suggestedasks':\"[{'name':'q','fileIds':'1,2'}]\"}";
        GaiServiceImplTest.save("gai_process {'id':95501,'assistant':95500,'blg':'T5_G1'" + asks,
                "gai_process {'id':95502,'assistant':95500,'blg':'T5_G2'" + asks);
        List<Skill> skills = SkillService.getList(95500L, null, List.of("T5_G1"));
        assertEquals(1, skills.size());
        assertEquals("95501", skills.get(0).getId());
        assertEquals("1,2", skills.get(0).getSuggestedAsks().get(0).getFileIds());
        assertEquals(1, ProcessService.getProcessListData(true, List.of("T5_G2")).size());
    }
}
