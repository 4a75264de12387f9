/*
 * Carries a game client log entry: game version, game user id, server id and an action value, plus
 * the tip, named from EventType.BEHAVIOR. Instances come only from the package-private Builder,
 * and BaseEntity.toMap sends the four fields under their @ParamsName keys.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

/**
 * Client log event of the game (wire name game_behavior).
 */
public class BehaviorBean extends BaseEntity {

    @ParamsName(value = "game_ver")
    private String gameVer;
    @ParamsName(value = "game_user_id")
    private String gameUserId;
    @ParamsName(value = "server_id")
    private String serverId;
    @ParamsName(value = "action_value")
    private String actionValue;

    /**
     * Copies the builder's values, so later setter calls on the same builder do not change this
     * bean.
     */
    private BehaviorBean(Builder builder) {
        setEvent(EventType.BEHAVIOR.getName());
        setTip(builder.tip);
        gameVer = builder.gameVer;
        gameUserId = builder.gameUserId;
        serverId = builder.serverId;
        actionValue = builder.actionValue;
    }

    /**
     * Each field defaults to the empty string, so a bean built with no setters still sends all
     * five keys with empty values.
     */
    final static class Builder {

        private String tip = "";
        private String gameVer = "";
        private String gameUserId = "";
        private String serverId = "";
        private String actionValue = "";

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setGameVer(String gameVer) {
            this.gameVer = gameVer;
            return this;
        }

        public Builder setGameUserId(String gameUserId) {
            this.gameUserId = gameUserId;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setActionValue(String actionValue) {
            this.actionValue = actionValue;
            return this;
        }

        public BehaviorBean build() {
            return new BehaviorBean(this);
        }
    }
}
