// Stand-in for FMOD's native library, built into libfmod.so (stubs/: FMOD is an audio engine that
// no registry serves). Plain: a sound is a 16-bit PCM WAV file, read whole and mixed down to mono;
// a channel plays it for its length at the channel's frequency, in real time, or with the WAV
// writer output one mix block per update(); the WAV writer mixes the playing channels, resampled
// by their frequency, into its mono 16-bit file; DSP units are accepted and pass the sound through.
#include "fmod.hpp"

#include <chrono>
#include <cstdint>
#include <cstdio>
#include <cstring>
#include <vector>

namespace {

const int MIX_BLOCK = 1024;  // output frames that one update() of the WAV writer mixes

struct SoundData : FMOD::Sound {
    std::vector<float> samples;
    float frequency;
};

struct ChannelData : FMOD::Channel {
    SoundData *sound;
    double position;  // in the sound's samples
    float frequency;
    bool paused;
    bool playing;
};

struct SystemData : FMOD::System {
    bool writer = false;
    int sampleRate = 48000;
    bool suspended = false;
    FILE *out = nullptr;
    uint32_t written = 0;  // bytes of samples in the output file
    std::chrono::steady_clock::time_point last;
    std::vector<ChannelData *> channels;
};

SystemData *data(FMOD::System *system) { return static_cast<SystemData *>(system); }
ChannelData *data(FMOD::Channel *channel) { return static_cast<ChannelData *>(channel); }

uint32_t get(const uint8_t *p, int bytes) {
    uint32_t value = 0;
    for (int i = bytes - 1; i >= 0; i--) value = value << 8 | p[i];
    return value;
}

void put(uint8_t *p, uint32_t value, int bytes) {
    for (int i = 0; i < bytes; i++, value >>= 8) p[i] = value & 0xff;
}

void writeHeader(SystemData *s) {
    uint8_t h[44];
    memcpy(h, "RIFF", 4), put(h + 4, 36 + s->written, 4), memcpy(h + 8, "WAVEfmt ", 8);
    put(h + 16, 16, 4), put(h + 20, 1, 2), put(h + 22, 1, 2), put(h + 24, s->sampleRate, 4);
    put(h + 28, s->sampleRate * 2, 4), put(h + 32, 2, 2), put(h + 34, 16, 2);
    memcpy(h + 36, "data", 4), put(h + 40, s->written, 4);
    fseek(s->out, 0, SEEK_SET);
    fwrite(h, 1, sizeof h, s->out);
    fseek(s->out, 0, SEEK_END);
}

// Moves a channel on by the given number of its sound's samples; it stops at the sound's end.
void advance(ChannelData *c, double samples) {
    c->position += samples;
    if (c->position >= c->sound->samples.size()) c->playing = false;
}

float sampleAt(ChannelData *c) {
    const std::vector<float> &s = c->sound->samples;
    size_t at = (size_t) c->position;
    if (at + 1 < s.size()) return s[at] + (s[at + 1] - s[at]) * (float) (c->position - at);
    return at < s.size() ? s[at] : 0;
}

}

FMOD_RESULT FMOD::System_Create(System **system) {
    *system = new SystemData;
    return FMOD_OK;
}

FMOD_RESULT FMOD::System::setOutput(FMOD_OUTPUTTYPE output) {
    data(this)->writer = output == FMOD_OUTPUTTYPE_WAVWRITER_NRT;
    return FMOD_OK;
}

FMOD_RESULT FMOD::System::setSoftwareFormat(int sampleRate, FMOD_SPEAKERMODE, int) {
    data(this)->sampleRate = sampleRate;
    return FMOD_OK;
}

FMOD_RESULT FMOD::System::init(int, unsigned int, void *extraDriverData) {
    SystemData *s = data(this);
    s->last = std::chrono::steady_clock::now();
    if (s->writer) {
        s->out = fopen((const char *) extraDriverData, "wb");
        if (!s->out) return FMOD_ERR_FILE_NOTFOUND;
        writeHeader(s);
    }
    return FMOD_OK;
}

FMOD_RESULT FMOD::System::createSound(const char *path, unsigned int, void *, Sound **sound) {
    FILE *in = fopen(path, "rb");
    if (!in) return FMOD_ERR_FILE_NOTFOUND;
    uint8_t head[12], chunk[8], format[16] = {0};
    SoundData *s = nullptr;
    if (fread(head, 1, 12, in) == 12 && !memcmp(head, "RIFF", 4) && !memcmp(head + 8, "WAVE", 4)) {
        while (!s && fread(chunk, 1, 8, in) == 8) {
            uint32_t size = get(chunk + 4, 4);
            int channels = get(format + 2, 2);
            if (!memcmp(chunk, "fmt ", 4) && size >= 16 && fread(format, 1, 16, in) == 16) {
                fseek(in, size - 16 + (size & 1), SEEK_CUR);
            } else if (!memcmp(chunk, "data", 4) && get(format, 2) == 1 && get(format + 14, 2) == 16 && channels > 0) {
                std::vector<uint8_t> pcm(size);
                pcm.resize(fread(pcm.data(), 1, size, in));
                s = new SoundData;
                s->frequency = get(format + 4, 4);
                for (size_t frame = 0; frame + 2 * channels <= pcm.size(); frame += 2 * channels) {
                    float sum = 0;
                    for (int c = 0; c < channels; c++) sum += (int16_t) get(&pcm[frame + 2 * c], 2) / 32768.0f;
                    s->samples.push_back(sum / channels);
                }
            } else {
                fseek(in, size + (size & 1), SEEK_CUR);
            }
        }
    }
    fclose(in);
    if (!s) return FMOD_ERR_FORMAT;
    *sound = s;
    return FMOD_OK;
}

FMOD_RESULT FMOD::System::createDSPByType(FMOD_DSP_TYPE, DSP **dsp) {
    *dsp = new DSP;
    return FMOD_OK;
}

FMOD_RESULT FMOD::System::playSound(Sound *sound, ChannelGroup *, bool paused, Channel **channel) {
    SoundData *s = static_cast<SoundData *>(sound);
    ChannelData *c = new ChannelData{{}, s, 0, s->frequency, paused, true};
    data(this)->channels.push_back(c);
    *channel = c;
    return FMOD_OK;
}

FMOD_RESULT FMOD::System::update() {
    SystemData *s = data(this);
    std::chrono::steady_clock::time_point now = std::chrono::steady_clock::now();
    double seconds = std::chrono::duration<double>(now - s->last).count();
    s->last = now;
    if (s->writer) {
        uint8_t block[2 * MIX_BLOCK];
        for (int i = 0; i < MIX_BLOCK; i++) {
            float sum = 0;
            for (ChannelData *c : s->channels) {
                if (!c->playing || c->paused) continue;
                sum += sampleAt(c);
                advance(c, c->frequency / s->sampleRate);
            }
            float scaled = sum * 32768;
            put(block + 2 * i, (uint16_t) (int16_t) (scaled > 32767 ? 32767 : scaled < -32768 ? -32768 : scaled), 2);
        }
        if (s->out) s->written += fwrite(block, 1, sizeof block, s->out);
    } else if (!s->suspended) {
        for (ChannelData *c : s->channels) {
            if (c->playing && !c->paused) advance(c, seconds * c->frequency);
        }
    }
    return FMOD_OK;
}

FMOD_RESULT FMOD::System::mixerSuspend() {
    data(this)->suspended = true;
    return FMOD_OK;
}

FMOD_RESULT FMOD::System::mixerResume() {
    data(this)->suspended = false;
    data(this)->last = std::chrono::steady_clock::now();
    return FMOD_OK;
}

FMOD_RESULT FMOD::System::close() {
    SystemData *s = data(this);
    if (s->out) {
        writeHeader(s);
        fclose(s->out);
        s->out = nullptr;
    }
    return FMOD_OK;
}

FMOD_RESULT FMOD::System::release() {
    close();
    for (ChannelData *c : data(this)->channels) delete c;
    delete data(this);
    return FMOD_OK;
}

FMOD_RESULT FMOD::Channel::getFrequency(float *frequency) {
    *frequency = data(this)->frequency;
    return FMOD_OK;
}

FMOD_RESULT FMOD::Channel::setFrequency(float frequency) {
    data(this)->frequency = frequency;
    return FMOD_OK;
}

FMOD_RESULT FMOD::Channel::addDSP(int, DSP *) {
    return FMOD_OK;
}

FMOD_RESULT FMOD::Channel::setPaused(bool paused) {
    data(this)->paused = paused;
    return FMOD_OK;
}

FMOD_RESULT FMOD::Channel::isPlaying(bool *playing) {
    *playing = data(this)->playing;
    return FMOD_OK;
}

FMOD_RESULT FMOD::Channel::stop() {
    data(this)->playing = false;
    return FMOD_OK;
}

FMOD_RESULT FMOD::Sound::release() {
    delete static_cast<SoundData *>(this);
    return FMOD_OK;
}

FMOD_RESULT FMOD::DSP::setParameterFloat(int, float) {
    return FMOD_OK;
}

FMOD_RESULT FMOD::DSP::release() {
    delete this;
    return FMOD_OK;
}
