// Bukkit API stand-in: a flat world, solid ground up to y=63 and air above.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;

public class World {

    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), y <= 63 ? Material.STONE : Material.AIR);
    }

    public void setType(int x, int y, int z, Material material) {
        blocks.put(List.of(x, y, z), material);
    }

    public List<Entity> getEntities() {
        entities.removeIf(Entity::isDead);
        return new ArrayList<>(entities);
    }

    public <T extends Entity> T addEntity(T entity) {
        entities.add(entity);
        return entity;
    }

    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        try {
            // Builds the entity through its no-argument constructor, so only classes with one can
            // spawn, unlike Bukkit, which spawns any spawnable entity type.
            T entity = clazz.getDeclaredConstructor().newInstance();
            entity.teleport(location);
            function.accept(entity);
            return addEntity(entity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + clazz.getSimpleName(), e);
        }
    }

}
