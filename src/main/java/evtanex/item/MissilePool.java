/*
 * Stack of reusable Missile objects, filled to capacity up front; getMissile creates a new one
 * once it runs empty.
 */
package evtanex.item;

import java.util.Stack;

public class MissilePool {

	Stack pooled;

	public MissilePool(int capacity) {
		pooled = new Stack();
		for (int i = 0; i < capacity; i++) {
			returnMissile(new Missile());
		}
	}

	public Missile getMissile() {
		return pooled.empty() ? new Missile() : (Missile) pooled.pop();
	}

	public void returnMissile(Missile missile) {
		pooled.push(missile);
	}
}
