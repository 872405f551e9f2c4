/*
 * Runs one shell command for a ShellTask and writes the result back into that same task. The
 * command line is built from two text pieces, the task's count and size, and its command text.
 * Each line of the process's standard output is logged and appended to the task's log. Lines
 * carrying the step marker update the task's output. The exit code then sets success, and a
 * non-zero code clears the output. Exceptions are only logged and leave success as it was, and the
 * process and reader are released in every case.
 */
package cn.pelderix.meetoftuhao.utils.shell;

import cn.pelderix.meetoftuhao.Strings;

import frame.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandRunner {
    private static final String LOG_TAG = Strings.text("");

    public static ShellTask execute(ShellTask command) {
        String result;
        // Runtime.exec(String) splits this string on whitespace, so count, size and the command
        // words become separate arguments; a command containing quoted spaces is split too.
        final String cmd = Strings.text("") + command.getCount() + Strings.text("") + command.getSize() + " " + command.getCommand();

        Process process = null;
        BufferedReader br = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            if (process == null){
                Logger.error(LOG_TAG, Strings.text(""));
                appendLog(command.getLog(), Strings.text(""));
                command.setOutput(null);
                command.setSuccess(false);
                return command;
            }
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String outputText;
            while ((outputText = br.readLine()) != null) {
                Logger.info(LOG_TAG, outputText);
                appendLog(command.getLog(), outputText);
                // readLine already strips line breaks, so parseLastLine sees a single line here;
                // each matching line overwrites the previous output, leaving the last marked
                // line's value.
                result = parseLastLine(outputText);
                if (result != null) {
                    command.setOutput(result);
                }
            }
            // Waiting only after standard output reaches end of stream means the exit code is read
            // once all output has been consumed.
            int exitValue = process.waitFor();
            if (exitValue == 0) {
                Logger.info(LOG_TAG, Strings.text("") + cmd);
                appendLog(command.getLog(), Strings.text("") + cmd);
                command.setSuccess(true);
            } else {
                Logger.error(LOG_TAG, Strings.text(""));
                appendLog(command.getLog(), Strings.text(""));
                // A non-zero exit discards any output parsed above, so callers only see output
                // alongside success.
                command.setOutput(null);
                command.setSuccess(false);
            }
            Logger.info(LOG_TAG, Strings.text(""));
            appendLog(command.getLog(), Strings.text(""));
        } catch (IOException e) {
            Logger.error(LOG_TAG, String.valueOf(e));
        } catch (InterruptedException e) {
            Logger.error(LOG_TAG, String.valueOf(e));
        } finally {
            Logger.info(LOG_TAG, Strings.text(""));
            // destroy runs on every path, including after exceptions, so no child process is left
            // running.
            if (process != null) {
                process.destroy();
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Logger.error(LOG_TAG, String.valueOf(e));
                }
            }
        }

        Logger.info(LOG_TAG, command.getLog().toString());
        return command;
    }


    /**
     * A null log buffer is allowed; messages are then dropped silently.
     */
    private static void appendLog(StringBuffer sb, String msg){
        if(sb != null){
            sb.append(msg + "\n");
        }
    }

    /**
     * Returns the text after the first occurrence of the step marker in the last line that
     * contains it, or null when no line contains the marker.
     */
    private static String parseLastLine(String outputText) {
        String RECORD_SEPARATOR = "\n";
        String STEP_PREFIX = Strings.text("");
        String[] lines = outputText.split(RECORD_SEPARATOR);
        String lastLine = null;
        for (String line : lines) {
            if (line.contains(STEP_PREFIX)) {
                lastLine = line.substring(line.indexOf(STEP_PREFIX) + STEP_PREFIX.length());
                Logger.info(LOG_TAG, lastLine);
            }
        }
        return lastLine;
    }

}
