/*
 * Runs shell commands and captures their output. A single command is started directly through
 * Runtime.exec, while several are written as lines into an sh or su shell followed by exit. Stdout
 * is read on the calling thread and stderr on a helper thread, and both go into a Result with the
 * exit code. CommandBuilder joins one command line and sends it down the single-command path.
 */
package unnamed

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.LinkedList

object ShellCommandHelper {

    private val TAG = ShellCommandHelper::class.java.name

    private const val SU_SHELL = "su"

    private const val SH_SHELL = "sh"

    private const val EXIT_COMMAND = "exit\n"

    private const val NEWLINE = "\n"

    fun exec(command: String, runAsRoot: Boolean): Result {
        return exec(arrayOf<String?>(command), runAsRoot)
    }

    fun exec(commands: Array<String?>?, runAsRoot: Boolean): Result {
        val result = Result()
        // Null or empty input returns at once with exit code -1 and an error message, starting no
        // process.
        if (commands == null || commands.isEmpty()) {
            result.msgError = "params is null"
            return result
        }
        var process: Process? = null
        var dataOutput: DataOutputStream? = null
        var brResult: BufferedReader? = null
        var brError: BufferedReader? = null

        fun closeAll() {
            try {
                dataOutput?.close()
                brResult?.close()
                brError?.close()
            } catch (e: IOException) {
                ExceptionLogger.logException(e)
            }
        }

        try {
            if (commands.size <= 1) {
                // Runtime.exec splits this string on whitespace and runs it without a shell, so
                // pipes and redirects are not interpreted.
                process = Runtime.getRuntime().exec(commands[0])
            } else {
                process = Runtime.getRuntime().exec(if (runAsRoot) SU_SHELL else SH_SHELL)
                dataOutput = DataOutputStream(process!!.outputStream)
                val iterator = commands.iterator()
                while (iterator.hasNext()) {
                    val command = iterator.next()
                    if (command != null) {
                        dataOutput.write(command.toByteArray())
                        dataOutput.writeBytes(NEWLINE)
                        dataOutput.flush()
                    }
                }
                // Writing exit ends the shell and so its stdout; without it the reads below would
                // block forever.
                dataOutput.writeBytes(EXIT_COMMAND)
                dataOutput.flush()
            }
            val resultSuccessBuilder = StringBuilder()
            val resultErrorBuilder = StringBuilder()
            brResult = BufferedReader(InputStreamReader(process!!.inputStream))
            brError = BufferedReader(InputStreamReader(process.errorStream))
            val errorReader = brError
            // Stderr is drained at the same time so a full error pipe cannot stall the process
            // while stdout is read; join makes its text complete before it is stored.
            val errorThread = Thread {
                try {
                    var errLine = errorReader.readLine()
                    while (errLine != null) {
                        resultErrorBuilder.append(errLine)
                        errLine = errorReader.readLine()
                    }
                } catch (e: IOException) {
                    ExceptionLogger.logException(e)
                }
            }
            errorThread.start()
            var line = brResult.readLine()
            while (line != null) {
                // Lines are joined without separators, so output a then b on separate lines
                // becomes ab.
                resultSuccessBuilder.append(line)
                line = brResult.readLine()
            }
            errorThread.join()
            // result stays -1 unless waitFor returns; on an exception msgError holds the exception
            // message instead.
            result.result = process.waitFor()
            result.msgSuccess = resultSuccessBuilder.toString()
            result.msgError = resultErrorBuilder.toString()
        } catch (e: Exception) {
            ExceptionLogger.logException(e)
            result.msgError = e.message ?: "unknown"
        } finally {
            closeAll()
            // The process is destroyed on every path, after its streams are closed.
            process?.destroy()
        }
        return result
    }

    data class Result(var result: Int = -1, var msgError: String? = null, var msgSuccess: String? =
            null)

    class CommandBuilder private constructor(command: String?) {

        /**
         * Holds the command followed by its arguments in insertion order.
         */
        val params = LinkedList<String>()
        private var runAsRoot = false

        private var command = null as? String

        init {
            if (command != null) {
                this.command = command
                params.add(command)
            }
        }

        fun addParamPair(param1: String, param2: String) = this.apply {
            addParam(param1)
            addParam(param2)
        }

        fun addParam(param: String): CommandBuilder {
            params.add(param)
            return this
        }

        /**
         * Each argument is converted with toString, so addParams(2, true) adds 2 and true.
         */
        fun addParams(vararg params: Any): CommandBuilder {
            params.forEach { this.params.add(it.toString()) }
            return this
        }

        fun execute(): Result {
            val commandInString = toCommandString()
            val result = exec(commandInString, runAsRoot)
            return result
        }

        fun toCommandString(): String {
            // Joins with single spaces, so create(ls).addParamPair(-l, /tmp) gives ls -l /tmp; an
            // empty list gives an empty string.
            val commandInString = if (params.size > 1) {
                params.joinToString(separator = " ")
            } else {
                if (params.size == 1) {
                    params[0]
                } else ""
            }
            return commandInString
        }

        companion object {

            /**
             * A null command starts an empty list, so only the added parameters form the line.
             */
            fun create(command: String?): CommandBuilder {
                return CommandBuilder(command)
            }
        }
    }
}
