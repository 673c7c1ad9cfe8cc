package result

import org.junit.Assert.assertEquals
import org.junit.Test

class ResultTest {

    @Test
    fun bindingStopsAtTheFirstFailure() {
        val reached = mutableListOf<String>()
        val failed = binding<Int, String> {
            val a = Success(1).bind().also { reached += "a" }
            val b: Int = Failure("no stops").bind().also { reached += "b" }
            a + b
        }
        assertEquals(Failure("no stops"), failed)
        assertEquals(listOf("a"), reached)
        assertEquals(Success(3), binding<Int, String> { Success(1).bind() + Success(2).bind() })
    }

    @Test
    fun builderHandsBackTheFailureThatStoppedIt() {
        val builder = ResultBuilder<List<Int>, String>()
        val merged = try {
            Success(listOf(Success(listOf(1)), Failure("offline"), Success(listOf(2))).flatMap { builder.getOrThrow(it) })
        } catch (e: FailureException) {
            builder.getFailure()
        }
        assertEquals(Failure("offline"), merged)
        assertEquals(null, Failure("x").valueOrNull())
    }
}
