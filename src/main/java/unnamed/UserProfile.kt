/*
 * Holds a profile's sex, birth and head image URL. equals and hashCode compare all three fields.
 */
package unnamed

public class UserProfile public constructor(
    public var sex: Int,
    public var birth: String?,
    public var headUrl: String?
) {
    override fun equals(other: Any?): Boolean {
        var result: Boolean
        // The same instance is equal at once. Any non-UserProfile, including null, is unequal.
        if (this !== other) {
            if (other is UserProfile) {
                if (sex == other.sex && birth == other.birth && headUrl == other.headUrl) {
                    result = true
                } else {
                    result = false
                }
            } else {
                result = false
            }
        } else {
            result = true
        }
        return result
    }

    override fun hashCode(): Int {
        // The hash is (sex*31 + hash(birth))*31 + hash(headUrl), with null counting as 0. For sex
        // 1 and both strings null, that is 961.
        val result = sex * 31
        val birthHash: Int
        if (birth != null) {
            birthHash = birth.hashCode()
        } else {
            birthHash = 0
        }

        val combined = (result + birthHash) * 31
        val headUrlHash: Int
        if (headUrl != null) {
            headUrlHash = headUrl.hashCode()
        } else {
            headUrlHash = 0
        }

        return combined + headUrlHash
    }

    override fun toString(): String {
        return "TempDate(sex=$sex, birth=$birth, headUrl=$headUrl)"
    }
}
