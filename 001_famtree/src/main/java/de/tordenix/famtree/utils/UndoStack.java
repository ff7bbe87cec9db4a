package de.tordenix.famtree.utils;

import java.util.LinkedList;

/**
 * Stapel der Modell-Zustände für Rückgängig und Wiederholen.<br>
 * Das zuletzt eingetragene Element ist der aktuelle Zustand,
 * es werden höchstens size Zustände gehalten.
 */
public class UndoStack {

	private final LinkedList<Object> elements = new LinkedList<Object>();
	private int size;
	private int current = -1;

	public UndoStack(int size) {
		this.size = Math.max(1, size);
	}

	/**
	 * Trägt einen neuen Zustand ein; alle wiederholbaren Zustände verfallen.
	 */
	public void push(Object element) {
		while (elements.size() > current + 1) {
			elements.removeLast();
		}
		elements.add(element);
		current = elements.size() - 1;
		resize(size);
	}

	public boolean isUndoPossible() {
		return current > 0;
	}

	public boolean isRedoPossible() {
		return current < elements.size() - 1;
	}

	/**
	 * @return der vorherige Zustand oder null, wenn es keinen gibt
	 */
	public Object getUndoElement() {
		if (!isUndoPossible()) {
			return null;
		}
		return elements.get(--current);
	}

	/**
	 * @return der rückgängig gemachte Zustand oder null, wenn es keinen gibt
	 */
	public Object getRedoElement() {
		if (!isRedoPossible()) {
			return null;
		}
		return elements.get(++current);
	}

	/**
	 * Ändert die Größe, bei Verkleinerung fallen die ältesten Zustände weg.
	 */
	public void resize(int size) {
		this.size = Math.max(1, size);
		while (elements.size() > this.size && current > 0) {
			elements.removeFirst();
			current--;
		}
		while (elements.size() > this.size) {
			elements.removeLast();
		}
	}

	@Override
	public String toString() {
		return "UndoStack: " + elements.size() + " von " + size + " Zuständen, aktuell " + (current + 1);
	}
}
