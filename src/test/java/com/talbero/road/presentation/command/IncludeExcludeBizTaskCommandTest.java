/*
 * Includes two RM tasks, excludes one of them, then runs the exclude with no task named. Each
 * action prints one line per task as "task before -> after", and those lines are checked.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.launch.HostLauncher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/**
 * The stage's biz task table actions run through the launcher ("--ui variform:ExcludeBizTask RM TASK..."): the selected
 * tasks of the transaction type are marked included (excluded); an empty selection changes no row.
 */
public class IncludeExcludeBizTaskCommandTest extends TestCase {

    public void testExcludeAndIncludeMarkTheSelectedTasks() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        // the master list's tasks of a type start excluded
        List<String> shown = (List<String>) launcher.runScreen("variform:IncludeBizTask", Arrays.asList("RM", "ReadLine", "ReadOrder"));
        // Both tasks are reported, in the order they were passed.
        assertEquals(Arrays.asList("ReadLine EXCLUDE -> INCLUDE", "ReadOrder EXCLUDE -> INCLUDE"), shown);

        shown = (List<String>) launcher.runScreen("variform:ExcludeBizTask", Arrays.asList("RM", "ReadLine"));
        assertEquals(Arrays.asList("ReadLine EXCLUDE -> EXCLUDE"), shown);

        // Only the transaction type is given, so no task is selected and no line is printed.
        assertEquals(Collections.emptyList(), launcher.runScreen("variform:ExcludeBizTask", Arrays.asList("RM")));
    }
}
