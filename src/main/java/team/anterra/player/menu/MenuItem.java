/*
 * Describes a menu entry by section, order and optional payload; equality looks only at section
 * and order, so payload never tells two items apart. The nested Builder fills one instance in
 * place, and build() returns that same instance.
 */
package team.anterra.player.menu;

public class MenuItem {

    public MenuSection section;
    public int order;
    public Object payload;

    public MenuItem(MenuSection section){
        // Order defaults to -1, which sorts ahead of any non-negative order in the same section.
        this(section, -1);
    }

    public MenuItem(MenuSection section, int order){
        this.section = section;
        this.order = order;
        this.payload = null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof MenuItem)){
            return false;
        }
        MenuItem item = (MenuItem) o;
        return section.equals(item.section) && item.order == order;
    }

    public static class Builder{
        private MenuItem item;

        public Builder(MenuSection section){
            this.item=new MenuItem(section);
        }

        public Builder setOrder(int order) {
            item.order = order;
            return this;
        }
        public Builder setPayload(Object payload) {
            item.payload = payload;
            return this;
        }
        public MenuItem build(){
            return item;
        }

    }
}
