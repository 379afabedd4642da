// Stand-in for the loader's event of this name: only the members the mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.input.MouseButtonInfo;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    public abstract static class MouseButton extends InputEvent {
        private final MouseButtonInfo info;
        private final int action;

        protected MouseButton(MouseButtonInfo info, int action) {
            this.info = info;
            this.action = action;
        }

        public MouseButtonInfo getMouseButtonInfo() { return info; }
        public int getAction() { return action; }

        public static class Pre extends MouseButton implements ICancellableEvent {
            public Pre(MouseButtonInfo info, int action) { super(info, action); }
        }
    }
}
