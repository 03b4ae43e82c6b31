/*
 * Launches Main in a child java process on the current class path, then checks its exit code and
 * both output streams. One test runs a short, seeded QAgent training twice, the second time under
 * a different identity-hash rule. It requires identical output from both runs and byte-identical
 * model files for each cycle. The other test requires a run without -q to exit nonzero with an
 * error message.
 */
package edu.bu.pas.tetris;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Main in its own JVM, as a user does, so that exits and identity hashes are those of a real
 * run.
 */
class MainTest
{

    private record Run(int exitCode, String out, String err) {}

    private static Run runMain(List<String> jvmOptions, String... args) throws Exception
    {
        List<String> command = new ArrayList<String>();
        // Runs the java binary of the JVM that runs the test, so the child uses the same runtime.
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        // JVM options must come before -cp and the main class name, or java would hand them to
        // Main as program arguments.
        command.addAll(jvmOptions);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "edu.bu.pas.tetris.Main"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).start();
        String out = new String(process.getInputStream().readAllBytes());
        String err = new String(process.getErrorStream().readAllBytes());
        // The exit code is taken only after both streams have been read to their end.
        return new Run(process.waitFor(), out, err);
    }

    private static Run train(Path outFile, String... jvmOptions) throws Exception
    {
        // With --outOffset 3 the test reads the saved models as outFile plus 3 and 4 with the
        // .model suffix, for cycles 1 and 2.
        return runMain(List.of(jvmOptions), "-q", "edu.bu.pas.tetris.agents.QAgent", "--numCycles", "2", "--numTrainingGames", "3",
                       "--numEvalGames", "2", "--numMinos", "12", "--maxBufferSize", "10", "--miniBatchSize", "4",
                       "--seed", "5", "--outOffset", "3", "--outFile", outFile.toString());
    }

    @Test
    void trainingRunReportsAndSavesEachCycleAndRepeatsWithTheSameSeed(@TempDir Path dir) throws Exception
    {
        Run first = train(dir.resolve("first-q"));
        // identity hashes of the second JVM follow another rule, so nothing may depend on them
        Run second = train(dir.resolve("second-q"), "-XX:+UnlockExperimentalVMOptions", "-XX:hashCode=3");

        assertEquals(0, first.exitCode(), first.err());
        List<String> lines = first.out().lines().toList();
        assertEquals("[INFO] TrainerAgent.initialize: creating replay buffer of size [10]", lines.get(0));
        // Exactly three lines are allowed: the replay-buffer notice and one report per cycle, so
        // any extra line on stdout fails this.
        assertEquals(3, lines.size());
        for(int cycle = 1; cycle <= 2; ++cycle)
        {
            assertTrue(lines.get(cycle).startsWith("[INFO] TrainerAgent.onGameEnd: After " + cycle +
                                                   " cycle(s), avg trajectory utility = "), lines.get(cycle));
            // Cycle 1 reads first-q3.model and second-q3.model; the bytes must match, so training
            // may not depend on identity hashes.
            assertArrayEquals(Files.readAllBytes(dir.resolve("first-q" + (cycle + 2) + ".model")),
                              Files.readAllBytes(dir.resolve("second-q" + (cycle + 2) + ".model")));
        }
        // The reported utilities must also agree digit for digit between the two runs.
        assertEquals(first.out(), second.out());
    }

    @Test
    void runWithoutQFunctionFails() throws Exception
    {
        // No -q argument is given, so initialization has no Q-function to load.
        Run run = runMain(List.of(), "--numCycles", "1");

        assertNotEquals(0, run.exitCode());
        assertTrue(run.err().contains("[ERROR] TrainerAgent.initialize: missing qfunction -q arg!"), run.err());
    }

}
