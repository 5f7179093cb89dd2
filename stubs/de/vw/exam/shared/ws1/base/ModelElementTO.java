package de.vw.exam.shared.ws1.base;

import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.types.DisplayNameTO;

/**
 * Stand-in for the model server's element transfer object (see ExamServer): a model element with
 * its id (the element's UUID), its name and its kind.
 */
public class ModelElementTO {

    private final ElementKind kind;
    private String id;
    private DisplayNameTO name;

    /**
     * @param kind the element's kind
     */
    protected ModelElementTO(final ElementKind kind) {
        this.kind = kind;
    }

    public ElementKind getKind() {
        return this.kind;
    }

    public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public DisplayNameTO getName() {
        return this.name;
    }

    public void setName(final DisplayNameTO name) {
        this.name = name;
    }

    /**
     * Elements are equal when their ids are (UUIDs, unique across kinds), so a placeholder that
     * carries only an id stands for the element.
     */
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof ModelElementTO && this.id != null && this.id.equals(((ModelElementTO) obj).id);
    }

    @Override
    public int hashCode() {
        return this.id == null ? 0 : this.id.hashCode();
    }

    @Override
    public String toString() {
        return this.name == null ? this.id : this.name.getDisplayText();
    }
}
