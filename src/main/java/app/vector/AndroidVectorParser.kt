/*
 * Wraps an XmlResourceParser and reads float attributes from a TypedArray, OR-ing the array's
 * changing-configuration mask into config on every read, so config accumulates all masks seen.
 * Equality and hashing use both the parser and that accumulated mask.
 */
package app.vector

import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import f1.b_2
import p1.j_2

class AndroidVectorParser(val xmlParser: XmlResourceParser) {
    val c: j_2 = j_2(3, false).apply { g = FloatArray(64) }

    var config: Int = 0

    /**
     * Starts from defaultValue and reads index only when b_2.b returns true for the parser and
     * str; the configuration mask is merged whether or not the read happens.
     */
    fun a(array: TypedArray, str: String, index: Int, defaultValue: Float): Float {
        var v = defaultValue
        if (b_2.b(xmlParser, str)) {
            v = array.getFloat(index, v)
        }
        b(array.changingConfigurations)
        return v
    }

    /**
     * Bitwise OR only ever adds bits, e.g. merging 0x1 and then 0x4 leaves 0x5.
     */
    fun b(config: Int) {
        this.config = this.config or config
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AndroidVectorParser) {
            return false
        }
        if (this.xmlParser == other.xmlParser) {
            return this.config == other.config
        }
        return false
    }

    override fun hashCode(): Int {
        return this.config.hashCode() + (this.xmlParser.hashCode() * 31)
    }

    override fun toString(): String {
        return "AndroidVectorParser(xmlParser=" + this.xmlParser + ", config=" + this.config + ')'
    }

}
