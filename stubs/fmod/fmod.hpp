// Stand-in for FMOD's low-level C++ API header (stubs/: FMOD is an audio engine that no registry
// serves). It declares only the members that src/main/cpp/mylibrary.cpp calls; fmod.cpp beside it
// implements them plainly and is built into libfmod.so.
#pragma once

enum FMOD_RESULT { FMOD_OK, FMOD_ERR_FILE_NOTFOUND, FMOD_ERR_FORMAT };

enum FMOD_OUTPUTTYPE { FMOD_OUTPUTTYPE_AUTODETECT, FMOD_OUTPUTTYPE_WAVWRITER_NRT };

enum FMOD_SPEAKERMODE { FMOD_SPEAKERMODE_MONO };

enum FMOD_DSP_TYPE {
    FMOD_DSP_TYPE_UNKNOWN, FMOD_DSP_TYPE_PITCHSHIFT, FMOD_DSP_TYPE_ECHO, FMOD_DSP_TYPE_FLANGE,
    FMOD_DSP_TYPE_DISTORTION, FMOD_DSP_TYPE_TREMOLO, FMOD_DSP_TYPE_LOWPASS, FMOD_DSP_TYPE_HIGHPASS,
    FMOD_DSP_TYPE_CHORUS, FMOD_DSP_TYPE_SFXREVERB
};

#define FMOD_INIT_NORMAL 0
#define FMOD_DEFAULT 0

namespace FMOD {

class Sound;
class Channel;
class ChannelGroup;
class DSP;

class System {
public:
    FMOD_RESULT setOutput(FMOD_OUTPUTTYPE output);
    FMOD_RESULT setSoftwareFormat(int sampleRate, FMOD_SPEAKERMODE speakerMode, int numRawSpeakers);
    // extraDriverData: for FMOD_OUTPUTTYPE_WAVWRITER_NRT, the path of the WAV file to write.
    FMOD_RESULT init(int maxChannels, unsigned int flags, void *extraDriverData);
    FMOD_RESULT createSound(const char *path, unsigned int mode, void *exInfo, Sound **sound);
    FMOD_RESULT createDSPByType(FMOD_DSP_TYPE type, DSP **dsp);
    FMOD_RESULT playSound(Sound *sound, ChannelGroup *group, bool paused, Channel **channel);
    FMOD_RESULT update();
    FMOD_RESULT mixerSuspend();
    FMOD_RESULT mixerResume();
    FMOD_RESULT close();
    FMOD_RESULT release();
};

FMOD_RESULT System_Create(System **system);

class Channel {
public:
    FMOD_RESULT getFrequency(float *frequency);
    FMOD_RESULT setFrequency(float frequency);
    FMOD_RESULT addDSP(int index, DSP *dsp);
    FMOD_RESULT setPaused(bool paused);
    FMOD_RESULT isPlaying(bool *playing);
    FMOD_RESULT stop();
};

class Sound {
public:
    FMOD_RESULT release();
};

class DSP {
public:
    FMOD_RESULT setParameterFloat(int index, float value);
    FMOD_RESULT release();
};

}
