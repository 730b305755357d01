/*
 * Holds a profile's id, sex and list of suit effects, each field tagged with a FieldNode name, and
 * can produce an independent copy of itself.
 */
package unnamed;

import java.util.ArrayList;

public final class DefaultProfile {
    @FieldNode(node = "id")
    private String id = "";
    @FieldNode(node = "sex")
    private Integer sex = 0;
    @FieldNode(node = "suits")
    private ArrayList<EffectItem> suits;

    public final ArrayList<EffectItem> getSuits() {
        return suits;
    }

    public final Integer getSex(){
        return sex;
    }

    /**
     * Makes a deep copy by copying each suit with its own copy(). A null suits list becomes an
     * empty one, so the copy's getSuits never returns null.
     */
    public final DefaultProfile copy() {
        DefaultProfile profile = new DefaultProfile();
        profile.id = this.id;
        profile.sex = this.sex;
        ArrayList<EffectItem> copiedSuits = new ArrayList<>();
        if (this.suits != null) {
            for (EffectItem item : this.suits) {
                copiedSuits.add(item.copy());
            }
        }

        profile.suits = copiedSuits;
        return profile;
    }
}
