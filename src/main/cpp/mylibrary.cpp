// The app's effects engine, over FMOD's low-level API. EffectsActivity runs main() on its own
// thread to play the recording through the effect pressed with buttonDown(); SaveActivity calls
// save() to render the recording through an effect into a WAV file. Both call Java's setStop()
// when the sound ends. An effect id is the effect's position in res/values/arrays.xml.
#include <jni.h>

#include <chrono>
#include <condition_variable>
#include <mutex>
#include <vector>

#include "fmod.hpp"

namespace {

struct Effect {
    float speed;  // times the recording's own frequency
    FMOD_DSP_TYPE dsp;
    int parameter;
    float value;
};

// One row an effect, in the order of effectsName.
const Effect EFFECTS[] = {
        {1.0f, FMOD_DSP_TYPE_UNKNOWN, 0, 0},          // Normal
        {1.0f, FMOD_DSP_TYPE_PITCHSHIFT, 0, 2.0f},    // Chipmunk: pitch
        {1.0f, FMOD_DSP_TYPE_PITCHSHIFT, 0, 1.5f},    // Helium: pitch
        {1.0f, FMOD_DSP_TYPE_PITCHSHIFT, 0, 0.7f},    // Deep voice: pitch
        {0.8f, FMOD_DSP_TYPE_PITCHSHIFT, 0, 0.8f},    // Giant: pitch
        {1.5f, FMOD_DSP_TYPE_UNKNOWN, 0, 0},          // Fast forward
        {0.6f, FMOD_DSP_TYPE_UNKNOWN, 0, 0},          // Slow motion
        {1.0f, FMOD_DSP_TYPE_FLANGE, 1, 0.05f},       // Robot: depth
        {1.0f, FMOD_DSP_TYPE_ECHO, 0, 300},           // Echo: delay in ms
        {1.0f, FMOD_DSP_TYPE_SFXREVERB, 0, 5000},     // Cave: decay time in ms
        {1.2f, FMOD_DSP_TYPE_TREMOLO, 0, 15},         // Alien: frequency in Hz
        {1.0f, FMOD_DSP_TYPE_HIGHPASS, 0, 1500},      // Telephone: cutoff in Hz
        {1.0f, FMOD_DSP_TYPE_DISTORTION, 0, 0.5f},    // Radio: level
        {0.9f, FMOD_DSP_TYPE_LOWPASS, 0, 800},        // Underwater: cutoff in Hz
        {1.0f, FMOD_DSP_TYPE_CHORUS, 0, 80},          // Choir: mix in percent
        {1.0f, FMOD_DSP_TYPE_FLANGE, 2, 5},           // Jet flanger: rate in Hz
        {1.0f, FMOD_DSP_TYPE_DISTORTION, 0, 0.9f},    // Distorted: level
        {1.0f, FMOD_DSP_TYPE_TREMOLO, 0, 6},          // Trembling: frequency in Hz
        {0.7f, FMOD_DSP_TYPE_DISTORTION, 0, 0.6f},    // Monster: level
        {1.3f, FMOD_DSP_TYPE_PITCHSHIFT, 0, 1.3f},    // Baby: pitch
        {0.8f, FMOD_DSP_TYPE_CHORUS, 0, 50},          // Drunk: mix in percent
        {1.0f, FMOD_DSP_TYPE_ECHO, 0, 800},           // Stadium: delay in ms
        {1.0f, FMOD_DSP_TYPE_HIGHPASS, 0, 3000},      // Whisper: cutoff in Hz
        {2.0f, FMOD_DSP_TYPE_UNKNOWN, 0, 0},          // Squirrel
};
const int EFFECT_COUNT = sizeof EFFECTS / sizeof EFFECTS[0];

// The states are shared by EffectsActivity and SaveActivity. setStateCreate makes the caller the
// owner; the other calls count only from the owner, so an old screen's stop or destroy that
// arrives around a new screen's start leaves the new one alone. main() runs while its activity
// owns the engine and has not been destroyed.
std::mutex lock;
std::condition_variable changed;
jobject owner = nullptr;
bool destroyed = false;
bool suspended = false;
std::vector<int> pressed;  // the buttons pressed since main() last looked, in order

bool owns(JNIEnv *env, jobject thiz) {
    return owner != nullptr && env->IsSameObject(owner, thiz);
}

FMOD::System *createSystem(float sampleRate, FMOD_OUTPUTTYPE output, const char *outputPath) {
    FMOD::System *system;
    FMOD::System_Create(&system);
    system->setOutput(output);
    system->setSoftwareFormat((int) sampleRate, FMOD_SPEAKERMODE_MONO, 0);
    system->init(32, FMOD_INIT_NORMAL, (void *) outputPath);
    return system;
}

FMOD::Sound *load(JNIEnv *env, FMOD::System *system, jstring path) {
    const char *file = env->GetStringUTFChars(path, nullptr);
    FMOD::Sound *sound = nullptr;
    if (system->createSound(file, FMOD_DEFAULT, nullptr, &sound) != FMOD_OK) sound = nullptr;
    env->ReleaseStringUTFChars(path, file);
    return sound;
}

// Plays the sound through effect id; the effect's DSP, if any, is handed back in dsp.
FMOD::Channel *play(FMOD::System *system, FMOD::Sound *sound, int id, FMOD::DSP **dsp) {
    const Effect &effect = EFFECTS[id];
    FMOD::Channel *channel;
    system->playSound(sound, nullptr, true, &channel);
    float frequency;
    channel->getFrequency(&frequency);
    channel->setFrequency(frequency * effect.speed);
    *dsp = nullptr;
    if (effect.dsp != FMOD_DSP_TYPE_UNKNOWN) {
        system->createDSPByType(effect.dsp, dsp);
        (*dsp)->setParameterFloat(effect.parameter, effect.value);
        channel->addDSP(0, *dsp);
    }
    channel->setPaused(false);
    return channel;
}

bool isPlaying(FMOD::Channel *channel) {
    bool playing = false;
    if (channel != nullptr) channel->isPlaying(&playing);
    return playing;
}

void release(FMOD::DSP **dsp) {
    if (*dsp != nullptr) (*dsp)->release();
    *dsp = nullptr;
}

void setStop(JNIEnv *env, jobject thiz) {
    env->CallVoidMethod(thiz, env->GetMethodID(env->GetObjectClass(thiz), "setStop", "()V"));
}

void stateCreate(JNIEnv *env, jobject thiz) {
    std::lock_guard<std::mutex> guard(lock);
    if (owner != nullptr) env->DeleteGlobalRef(owner);
    owner = env->NewGlobalRef(thiz);
    destroyed = suspended = false;
    pressed.clear();
    changed.notify_all();
}

void stateStart(JNIEnv *env, jobject thiz) {
    std::lock_guard<std::mutex> guard(lock);
    if (owns(env, thiz)) suspended = false;
}

void stateStop(JNIEnv *env, jobject thiz) {
    std::lock_guard<std::mutex> guard(lock);
    if (owns(env, thiz)) suspended = true;
}

void stateDestroy(JNIEnv *env, jobject thiz) {
    std::lock_guard<std::mutex> guard(lock);
    if (owns(env, thiz)) destroyed = true;
    changed.notify_all();
}

}

#define STATES(ACTIVITY)                                                                                   \
    extern "C" JNIEXPORT void JNICALL Java_com_almefen_changer_##ACTIVITY##_setStateCreate(JNIEnv *env, jobject thiz) {  \
        stateCreate(env, thiz);                                                                            \
    }                                                                                                      \
    extern "C" JNIEXPORT void JNICALL Java_com_almefen_changer_##ACTIVITY##_setStateStart(JNIEnv *env, jobject thiz) {   \
        stateStart(env, thiz);                                                                             \
    }                                                                                                      \
    extern "C" JNIEXPORT void JNICALL Java_com_almefen_changer_##ACTIVITY##_setStateStop(JNIEnv *env, jobject thiz) {    \
        stateStop(env, thiz);                                                                              \
    }                                                                                                      \
    extern "C" JNIEXPORT void JNICALL Java_com_almefen_changer_##ACTIVITY##_setStateDestroy(JNIEnv *env, jobject thiz) { \
        stateDestroy(env, thiz);                                                                           \
    }

STATES(EffectsActivity)
STATES(SaveActivity)

extern "C" JNIEXPORT void JNICALL Java_com_almefen_changer_EffectsActivity_buttonDown(JNIEnv *env, jobject thiz, jint button, jint) {
    std::lock_guard<std::mutex> guard(lock);
    if (owns(env, thiz)) pressed.push_back(button);
    changed.notify_all();
}

// A press is taken whole on buttonDown, so there is nothing to do when the button comes up.
extern "C" JNIEXPORT void JNICALL Java_com_almefen_changer_EffectsActivity_buttonUp(JNIEnv *, jobject, jint) {
}

extern "C" JNIEXPORT void JNICALL Java_com_almefen_changer_EffectsActivity_main(JNIEnv *env, jobject thiz, jstring path, jfloat sampleRate) {
    std::unique_lock<std::mutex> guard(lock);
    // The activity calls setStateCreate just after starting this thread.
    changed.wait(guard, [&] { return owns(env, thiz); });
    guard.unlock();

    FMOD::System *system = createSystem(sampleRate, FMOD_OUTPUTTYPE_AUTODETECT, nullptr);
    FMOD::Sound *sound = load(env, system, path);
    FMOD::Channel *channel = nullptr;
    FMOD::DSP *dsp = nullptr;
    bool mixerSuspended = false, playing = false;

    guard.lock();
    while (owns(env, thiz) && !destroyed) {
        std::vector<int> buttons;
        buttons.swap(pressed);
        bool suspend = suspended;
        guard.unlock();

        if (suspend != mixerSuspended) {
            mixerSuspended = suspend;
            suspend ? system->mixerSuspend() : system->mixerResume();
        }
        // A press stops the sound; an effect's id then plays it through that effect, while button 500,
        // which is no effect, leaves it stopped.
        for (int button : buttons) {
            if (channel != nullptr) channel->stop();
            release(&dsp);
            channel = nullptr;
            if (button >= 0 && button < EFFECT_COUNT && sound != nullptr) {
                channel = play(system, sound, button, &dsp);
                playing = true;
            }
        }
        system->update();
        if (playing && !isPlaying(channel)) {
            playing = false;
            setStop(env, thiz);
        }

        guard.lock();
        changed.wait_for(guard, std::chrono::milliseconds(10));
    }
    guard.unlock();

    release(&dsp);
    if (sound != nullptr) sound->release();
    system->release();
}

extern "C" JNIEXPORT void JNICALL Java_com_almefen_changer_SaveActivity_save(JNIEnv *env, jobject thiz, jstring path, jstring newFilePath, jfloat sampleRate, jint id) {
    const char *output = env->GetStringUTFChars(newFilePath, nullptr);
    FMOD::System *system = createSystem(sampleRate, FMOD_OUTPUTTYPE_WAVWRITER_NRT, output);
    env->ReleaseStringUTFChars(newFilePath, output);
    FMOD::Sound *sound = load(env, system, path);
    if (sound != nullptr && id >= 0 && id < EFFECT_COUNT) {
        FMOD::DSP *dsp;
        FMOD::Channel *channel = play(system, sound, id, &dsp);
        while (isPlaying(channel)) system->update();
        release(&dsp);
        sound->release();
    }
    system->close();
    system->release();
    setStop(env, thiz);
}
