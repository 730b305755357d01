/*
 * Carries five float scores, each field annotated with a JSON node name equal to its own name.
 * Plain getters and setters expose them with no checks or ranges, so any field never set stays 0.
 */
package com.syneno.function.http.bean;

import androidx.annotation.Keep;

import unnamed.JsonNode;

@Keep
public final class OverallLucky {
    @JsonNode(node = "health")
    private float health;
    @JsonNode(node = "love")
    private float love;
    @JsonNode(node = "occupation")
    private float occupation;
    @JsonNode(node = "overall")
    private float overall;
    @JsonNode(node = "wealth")
    private float wealth;

    public final float getHealth() {
        return this.health;
    }

    public final float getLove() {
        return this.love;
    }

    public final float getOccupation() {
        return this.occupation;
    }

    public final float getOverall() {
        return this.overall;
    }

    public final float getWealth() {
        return this.wealth;
    }

    public final void setHealth(float health) {
        this.health = health;
    }

    public final void setLove(float love) {
        this.love = love;
    }

    public final void setOccupation(float occupation) {
        this.occupation = occupation;
    }

    public final void setOverall(float overall) {
        this.overall = overall;
    }

    public final void setWealth(float wealth) {
        this.wealth = wealth;
    }
}
