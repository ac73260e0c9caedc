/*
 * Joins class_631 to the mod: its constructor creates the world's FakeChunkManager, chunk packets
 * keep bobby_realChunks, an unloaded real chunk is saved, and getChunk serves a fake chunk where no
 * real one is loaded. Fake chunks light their column while they stand.
 */
package de.mitefen.minecraft.bobby.mixin;

import de.mitefen.minecraft.bobby.*;
import de.mitefen.minecraft.bobby.ext.*;

import java.util.function.Consumer;

import net.minecraft.*;

import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.injection.*;
import org.spongepowered.asm.mixin.injection.callback.*;

/**
 * Implements ClientChunkManagerExt on the target, so that FakeChunkManager can cast its class_631
 * to it and call the bobby_ methods below.
 */
@Mixin(class_631.class)
public abstract class ClientChunkManagerMixin implements ClientChunkManagerExt {
    @Unique
    private FakeChunkManager bobby_fakeChunkManager;

    /**
     * Holds positions loaded from packets and not yet unloaded; update loads no fake chunk here
     * and drops any fake that one of these replaced.
     */
    @Unique
    private final VisibleChunksTracker bobby_realChunks = new VisibleChunksTracker();

    @Shadow
    public abstract class_2818 method_2857(int x, int z, class_2806 status, boolean create);

    @Shadow
    public abstract class_3568 method_12130();

    @Inject(method = "<init>", at = @At("RETURN"))
    private void bobbyInit(class_638 world, int loadDistance, CallbackInfo ci) {
        // Runs at RETURN, so the target is fully built before FakeChunkManager casts it.
        bobby_fakeChunkManager = new FakeChunkManager(world, (class_631) (Object) this);
    }

    @Inject(method = "loadChunkFromPacket", at = @At("RETURN"))
    private void bobbyTrackRealChunk(int x, int z, class_2540 buf, class_2487 nbt, Consumer<class_6603.class_6605> consumer, CallbackInfoReturnable<class_2818> cir) {
        bobby_realChunks.add(class_1923.method_8331(x, z));
    }

    @Inject(method = "unload", at = @At("HEAD"))
    private void bobbySaveRealChunk(class_1923 pos, CallbackInfo ci) {
        // remove is true only for a position a packet loaded, so other unloads save nothing; at
        // HEAD the real chunk is still loaded, so method_2857 returns it.
        if (bobby_realChunks.remove(pos.method_8324())) {
            bobby_fakeChunkManager.save(method_2857(pos.field_9181, pos.field_9180, class_2806.field_12803, false));
        }
    }

    @Inject(method = "getChunk", at = @At("RETURN"), cancellable = true)
    private void bobbyServeFakeChunk(int x, int z, class_2806 status, boolean create, CallbackInfoReturnable<class_2818> cir) {
        // The fake is used only where no real chunk is loaded, and it may be null too.
        if (cir.getReturnValue() == null) {
            cir.setReturnValue(bobby_fakeChunkManager.getChunk(x, z));
        }
    }

    public FakeChunkManager bobby_getFakeChunkManager() {
        return bobby_fakeChunkManager;
    }

    public VisibleChunksTracker bobby_getRealChunksTracker() {
        return bobby_realChunks;
    }

    public void bobby_close() {
        for (long pos : bobby_realChunks) {
            // Unpacks method_8331's layout, with x in the low 32 bits and z in the high ones: x
            // -1, z 2 gives (int) pos = -1 and pos >> 32 = 2.
            bobby_fakeChunkManager.save(method_2857((int) pos, (int) (pos >> 32), class_2806.field_12803, false));
        }
        // Only the fake chunks are dropped; the saves queued above finish at completeSaves.
        bobby_fakeChunkManager.close();
    }

    public void bobby_onFakeChunkAdded(int x, int z) {
        // Light is turned on at once, but turning it off is deferred.
        method_12130().method_15512(new class_1923(x, z), true);
    }

    public void bobby_onFakeChunkRemoved(int x, int z, boolean unload) {
        // unload is false when a real chunk replaced the fake, so that column keeps its light;
        // otherwise the light goes off at the next light update packet.
        if (unload) {
            ClientPlayNetworkHandlerExt.get(class_310.method_1551().method_1562())
                .bobby_queueUnloadFakeLightDataTask(() -> method_12130().method_15512(new class_1923(x, z), false));
        }
    }
}
