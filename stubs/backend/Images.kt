// Stand-in for the app's web backend (not reachable here): the images it serves, drawn with java.awt
// (headless) and written as PNG: a stop's departures board, a route poster and weather map tiles.
package backend

import java.awt.Color
import java.awt.Font
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.*
import java.time.format.DateTimeFormatter
import javax.imageio.ImageIO
import kotlin.math.*

internal object Images {
    private val clock = DateTimeFormatter.ofPattern("HH:mm")

    fun png(image: BufferedImage): ByteArray = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()

    private fun canvas(width: Int, height: Int, background: Color, draw: Graphics2D.() -> Unit): BufferedImage {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = background
        g.fillRect(0, 0, width, height)
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        g.draw()
        g.dispose()
        return image
    }

    /** Text is best effort: a machine without fonts still gets the image's shapes and colours. */
    private fun Graphics2D.text(value: String, x: Int, y: Int, size: Int, color: Color = Color.WHITE, bold: Boolean = false) {
        runCatching {
            this.color = color
            font = Font(Font.SANS_SERIF, if (bold) Font.BOLD else Font.PLAIN, size)
            drawString(value, x, y)
        }
    }

    private fun hex(value: String) = Color(value.toInt(16))

    /** 320x200 board: the stop's name and its next departures (route block, headsign, minutes and time). */
    fun stopBoard(stopName: String, rows: List<BoardRow>, now: LocalTime) = canvas(320, 200, Color(0x1B, 0x1F, 0x2A)) {
        color = Color(0x2C, 0x33, 0x45)
        fillRect(0, 0, 320, 30)
        text(stopName.take(30), 8, 20, 13, bold = true)
        text(now.format(clock), 272, 20, 13)
        if (rows.isEmpty()) text("No more departures today", 8, 60, 12, Color.LIGHT_GRAY)
        rows.forEachIndexed { i, row ->
            val y = 36 + i * 32
            color = hex(row.color)
            fillRect(8, y, 44, 26)
            text(row.short, 12, y + 18, 12, bold = true)
            text(row.headsign.take(22), 60, y + 18, 12)
            val due = if (row.minutes < 1) "now" else if (row.minutes < 60) "${row.minutes} min" else ""
            text(due, 214, y + 18, 12, Color(0xFF, 0xD5, 0x4F), bold = true)
            text(row.time.format(clock), 272, y + 18, 12, Color.LIGHT_GRAY)
        }
    }

    /** 480x640 poster in the route's colour: human id, name and the stops along the line. */
    fun poster(short: String, name: String, color: String, stops: List<String>) = canvas(480, 640, hex(color)) {
        text(short, 32, 110, 84, bold = true)
        text(name.take(34), 32, 150, 20)
        this.color = Color.WHITE
        fillRect(44, 190, 6, 40 + (stops.size - 1) * 52)
        stops.forEachIndexed { i, stop ->
            val y = 210 + i * 52
            fillOval(37, y - 10, 20, 20)
            text(stop.take(32), 72, y + 6, 17)
            this.color = Color.WHITE
        }
    }

    /**
     * 256x256 ARGB tile, transparent but for a semi-transparent pattern of the layer's colour: the
     * pattern is a field over world coordinates (continuous across tiles) that drifts with time t.
     */
    fun weatherTile(kind: String, rgb: Int, threshold: Double, alpha: Int, speed: Double, x: Int, y: Int, z: Int, t: Long): BufferedImage {
        val image = BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB)
        val cycles = 6.0 * 2.0.pow(z * 0.8) // finer detail when zoomed in
        val phase = t / 3600.0 * speed
        for (py in 0 until 256) for (px in 0 until 256) {
            val u = (x + px / 256.0) / (1 shl z) * cycles * 2 * PI
            val v = (y + py / 256.0) / (1 shl z) * cycles * 2 * PI
            val f = when (kind) {
                "stripes" -> 0.5 + 0.5 * sin(u * 3 + v * 1.5 - phase * 4) * (0.6 + 0.4 * sin(u * 0.5 + phase))
                "isolines" -> 1 - abs(sin(u * 0.8 + 0.7 * sin(v * 0.6 + phase))) // close to 1 along the lines
                else -> 0.5 + 0.25 * sin(u + phase) * cos(v * 0.8 - phase * 0.7) + 0.25 * sin((u + v) * 0.6 + phase * 1.3)
            }
            val a = if (f <= threshold) 0.0 else if (kind == "isolines") alpha.toDouble() else alpha * (f - threshold) / (1 - threshold)
            image.setRGB(px, py, (a.toInt().coerceIn(0, 255) shl 24) or rgb)
        }
        return image
    }
}
